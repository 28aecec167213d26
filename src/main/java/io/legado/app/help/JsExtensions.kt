package io.legado.app.help

import io.legado.app.constant.AppLog
import io.legado.app.data.entities.BaseSource
import io.legado.app.help.http.addHeaders
import io.legado.app.help.http.okHttpClient
import io.legado.app.help.source.SourceVerificationHelp
import okhttp3.Request

/**
 * What a source's script reaches as `java`: fetching a page, asking the user for a verification code, and logging.
 */
open class JsExtensions(private val source: BaseSource?) {

    /** The text of the page at [url], with the source's headers; null when the request fails. */
    fun ajax(url: String): String? = runCatching {
        val request = Request.Builder().url(url).apply { source?.let { addHeaders(it.getHeaderMap()) } }.build()
        okHttpClient.newCall(request).execute().use { it.body.string() }
    }.onFailure { AppLog.put("ajax($url) failed", it) }.getOrNull()

    /** Shows the picture at [imageUrl] and waits for the code the user types; empty when cancelled. */
    fun getVerificationCode(imageUrl: String): String =
        SourceVerificationHelp.getVerificationResult(source?.getKey().orEmpty(), imageUrl, source?.getTag(), 0).orEmpty()

    fun log(msg: Any?): Any? {
        AppLog.putDebug("${source?.getTag()}: $msg")
        return msg
    }
}
