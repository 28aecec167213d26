package io.legado.app.model.analyzeRule

import io.legado.app.data.entities.BaseSource
import io.legado.app.help.http.addHeaders
import io.legado.app.help.http.newCallResponse
import io.legado.app.help.http.okHttpClient
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.jsoup.internal.StringUtil
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * A URL template of a source made into a request: `@js:` or `<js>…</js>` computes the whole URL;
 * `{{key}}`, `{{page}}` and `{{any script}}` are filled in; a trailing `,{…}` holds the options
 * `method`, `body`, `headers` and `charset`. A relative URL is read against [baseUrl].
 */
class AnalyzeUrl(
    ruleUrl: String,
    val key: String? = null,
    val page: Int? = null,
    baseUrl: String? = null,
    private val source: BaseSource? = null,
    val speakText: String? = null,
    val speakSpeed: Int? = null,
    private val headerMap: Map<String, String>? = null,
) {
    val url: String
    private val options: UrlOption

    init {
        var text = ruleUrl.trim()
        when {
            text.startsWith("@js:", true) -> text = evalJS(text.substring(4)).toString()
            text.startsWith("<js>", true) -> text = evalJS(text.substring(4).substringBeforeLast("</js>")).toString()
        }
        text = TEMPLATE.replace(text) { match ->
            when (val expr = match.groupValues[1].trim()) {
                "key" -> KEY_MARK
                "page" -> page?.toString().orEmpty()
                "speakText" -> speakText.orEmpty()
                "speakSpeed" -> speakSpeed?.toString().orEmpty()
                else -> evalJS(expr)?.toString().orEmpty().removeSuffix(".0")
            }
        }
        val optionStart = text.indexOf(",{")
        options = (if (optionStart > 0) {
            GSON.fromJsonObject<UrlOption>(text.substring(optionStart + 1)).getOrNull() ?: UrlOption()
        } else UrlOption()).let { o ->
            o.copy(body = o.body?.replace(KEY_MARK, key.orEmpty()), headers = o.headers?.mapValues { it.value.replace(KEY_MARK, key.orEmpty()) })
        }
        if (optionStart > 0 && options != UrlOption()) text = text.substring(0, optionStart)
        // the key is put in encoded: in the option's charset, else only what would end or split the query
        text = text.replace(KEY_MARK, options.charset?.let { URLEncoder.encode(key.orEmpty(), it).replace("+", "%20") }
            ?: key.orEmpty().replace("%", "%25").replace("#", "%23").replace("&", "%26").replace("+", "%2B"))
        val base = baseUrl ?: source?.getKey()
        url = if (base.isNullOrBlank()) text.trim() else StringUtil.resolve(base, text.trim())
    }

    private fun evalJS(js: String): Any? {
        val bindings: com.script.SimpleBindings.() -> Unit = {
            put("key", key)
            put("page", page)
            put("speakText", speakText)
            put("speakSpeed", speakSpeed)
        }
        return if (source != null) source.evalJS(js, bindings)
        else com.script.rhino.RhinoContext.eval(js, com.script.SimpleBindings().apply(bindings))
    }

    /** Fetches the page; the text is decoded by the charset option, else the server's. */
    suspend fun getStrResponseAwait(): StrResponse {
        val charset = options.charset?.let { Charset.forName(it) }
        getResponseAwait().use { response ->
            if (!response.isSuccessful) throw java.io.IOException("${response.code} ${response.message} ($url)")
            val body = if (charset != null) String(response.body.bytes(), charset) else response.body.string()
            return StrResponse(response.request.url.toString(), body)
        }
    }

    /** Sends the request (method, body and headers from the options and the source). */
    suspend fun getResponseAwait(): okhttp3.Response {
        val charset = options.charset?.let { Charset.forName(it) }
        return okHttpClient.newCallResponse {
            url(this@AnalyzeUrl.url)
            source?.let { addHeaders(it.getHeaderMap()) }
            headerMap?.let { addHeaders(it) }
            options.headers?.let { addHeaders(it) }
            if (options.method.equals("POST", true)) {
                val type = if (options.body.orEmpty().trimStart().startsWith("{")) "application/json" else "application/x-www-form-urlencoded"
                post(options.body.orEmpty().toByteArray(charset ?: Charsets.UTF_8).toRequestBody("$type; charset=${(charset ?: Charsets.UTF_8).name()}".toMediaType()))
            }
        }
    }

    data class UrlOption(
        val method: String? = null,
        val body: String? = null,
        val headers: Map<String, String>? = null,
        val charset: String? = null,
    )

    companion object {
        private val TEMPLATE = Regex("\\{\\{(.+?)\\}\\}")
        private const val KEY_MARK = "\uE000key\uE000"
    }
}

/** The final URL of a page and its text. */
data class StrResponse(val url: String, val body: String)
