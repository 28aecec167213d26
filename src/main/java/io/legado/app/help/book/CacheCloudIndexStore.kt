package io.legado.app.help.book

import com.google.gson.reflect.TypeToken
import io.legado.app.utils.GSON
import io.legado.app.utils.Utf8Sha256
import splitties.init.appCtx
import java.io.File

/** The last cloud cache index read, kept per storage, for when the cloud can't be reached. */
object CacheCloudIndexStore {

    private fun file(key: String) = File(appCtx.filesDir, "cache_cloud_index/${Utf8Sha256.digestHex(key).take(16)}.json")

    fun readLocal(key: String): List<CacheCloudIndexItem> = file(key).takeIf { it.isFile }?.let {
        runCatching {
            GSON.fromJson<List<CacheCloudIndexItem>>(it.readText(), object : TypeToken<List<CacheCloudIndexItem>>() {}.type)
        }.getOrNull()
    }.orEmpty()

    fun writeLocal(items: List<CacheCloudIndexItem>, key: String) {
        file(key).apply { parentFile?.mkdirs() }.writeText(GSON.toJson(items))
    }
}
