package io.legado.app.help.readaloud.speech

import android.content.Context
import android.speech.tts.TextToSpeech
import io.legado.app.R
import io.legado.app.data.entities.HttpTTS

/** The speech engines there are: the system TTS (its default and each installed engine) and the HTTP TTS engines. */
object SpeechVoiceCatalogRepository {

    fun allGroups(context: Context, httpTtsList: List<HttpTTS>): List<SpeechVoiceEngineGroup> {
        val tts = TextToSpeech(context, null)
        val engines = tts.engines
        tts.shutdown()
        val system = context.getString(R.string.system_tts)
        return listOf(
            SpeechVoiceEngineGroup("system:", system, context.getString(R.string.system_tts_default), null, SpeechRoute(SpeechRoute.TYPE_SYSTEM))
        ) + engines.map {
            SpeechVoiceEngineGroup("system:${it.name}", it.label, system, null, SpeechRoute(SpeechRoute.TYPE_SYSTEM, it.name))
        } + httpTtsList.map {
            SpeechVoiceEngineGroup(
                "http:${it.id}", it.name, it.url.substringBefore(",{"), it.loginUrl,
                SpeechRoute(SpeechRoute.TYPE_HTTP, it.id.toString()),
            )
        }
    }
}
