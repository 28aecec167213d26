package io.legado.app.help

import io.legado.app.data.appDb
import io.legado.app.data.entities.HttpTTS
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import splitties.init.appCtx

/** The data the app ships in assets/defaultData. */
object DefaultData {

    /** Stores the shipped HTTP TTS engines; importing again puts each back as shipped (same ids). */
    fun importDefaultHttpTTS() {
        val json = appCtx.assets.open("defaultData/httpTTS.json").bufferedReader().use { it.readText() }
        appDb.httpTTSDao.insert(*GSON.fromJsonObject<Array<HttpTTS>>(json).getOrThrow())
    }
}
