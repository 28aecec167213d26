/*
 * Turns a text prompt into an image source string (an http(s) URL, a data URL or base64 wrapped as
 * a data URL) through a configured image provider, either by running the provider's JavaScript or
 * by calling an OpenAI-style HTTP API. Public entry points resolve the provider, prepend its style
 * prompt, then go through generateRaw to the script or HTTP branch. Whatever the script or server
 * returns goes through one family of normalizers that search strings, JSON and Rhino objects for
 * the first usable image, with size caps applied along the way. Each HTTP attempt is logged
 * through AppLog on success and on failure before the error is rethrown.
 */
package io.legado.app.help.ai

import android.util.Base64
import com.script.rhino.RhinoContext
import io.legado.app.constant.AppLog
import io.legado.app.data.entities.AiGeneratedImage
import io.legado.app.data.entities.BaseSource
import io.legado.app.help.config.AppConfig
import io.legado.app.help.http.addHeaders
import io.legado.app.help.http.newCallResponse
import io.legado.app.help.http.okHttpClient
import io.legado.app.help.http.postJson
import io.legado.app.ui.main.ai.AiImageProviderConfig
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withTimeout
import kotlin.text.Charsets
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeObject
import java.util.concurrent.TimeUnit

object AiImageService {
    /**
     * Caps the whole HTTP response text read by stringLimited, so it sits above the per-image cap
     * to leave room for JSON around the base64.
     */
    private const val MAX_IMAGE_RESPONSE_BYTES = 48L * 1024L * 1024L
    /**
     * Cap on the decoded image size, estimated from base64 length rather than by decoding the
     * whole payload.
     */
    private const val MAX_IMAGE_BYTES = 32L * 1024L * 1024L

    /**
     * Returns only the image source; the model name from the result is dropped, and nothing is
     * saved.
     */
    suspend fun generate(
        prompt: String,
        provider: AiImageProviderConfig? = null
    ): String {
        val target = resolveProvider(provider)
        return generateRaw(effectivePrompt(prompt, target), target).source
    }

    /**
     * Same generation path as generate, but the gallery receives the user's original prompt rather
     * than the style-merged one, together with the model the result reports.
     */
    suspend fun generateAndStore(
        prompt: String,
        provider: AiImageProviderConfig? = null,
        metadata: AiImageGalleryManager.ImageMetadata = AiImageGalleryManager.ImageMetadata()
    ): AiGeneratedImage {
        val target = resolveProvider(provider)
        val result = generateRaw(effectivePrompt(prompt, target), target)
        return AiImageGalleryManager.saveGeneratedImage(
            source = result.source,
            prompt = prompt,
            provider = target,
            model = result.model,
            metadata = metadata
        )
    }

    fun currentProviderOrNull(): AiImageProviderConfig? {
        return AppConfig.aiCurrentImageProvider
    }

    /**
     * Delegates the lookup to AppConfig; null comes back when it finds no match.
     */
    fun providerByIdOrNull(providerId: String): AiImageProviderConfig? {
        return AppConfig.findEnabledImageProvider(providerId)
    }

    /**
     * An explicit provider wins over the current one; when both are null this throws
     * IllegalStateException with the given message.
     */
    private fun resolveProvider(provider: AiImageProviderConfig?): AiImageProviderConfig {
        return provider ?: currentProviderOrNull()
        ?: error("请选择可用生图模型")
    }

    /**
     * Both parts are trimmed and joined by a blank line, so style "watercolor" and prompt " a cat
     * " give "watercolor\n\na cat"; if either is blank only the other is used.
     */
    private fun effectivePrompt(prompt: String, provider: AiImageProviderConfig): String {
        val style = provider.stylePrompt.trim()
        val text = prompt.trim()
        return when {
            style.isBlank() -> text
            text.isBlank() -> style
            else -> "$style\n\n$text"
        }
    }

    private suspend fun generateRaw(
        prompt: String,
        target: AiImageProviderConfig
    ): ImageGenerationResult {
        // The provider type chooses between the script branch and the HTTP branch.
        return when (target.type) {
            "" -> generateByJs(prompt, target)
            else -> generateByOpenAi(prompt, target)
        }
    }

    private suspend fun generateByOpenAi(
        prompt: String,
        provider: AiImageProviderConfig
    ): ImageGenerationResult {
        val baseUrl = normalizeBaseUrl(provider.baseUrl)
        if (baseUrl.isBlank()) {
            throw IllegalArgumentException("Base URL is empty")
        }
        // Unparsable or blank default parameters fall back to an empty object instead of failing
        // the request.
        val defaultParams = runCatching {
            JSONObject(provider.defaultParamsJson.ifBlank { "{}" })
        }.getOrDefault(JSONObject())
        // Matched case-insensitively, so "Responses" also selects the Responses endpoint; any
        // other value uses the images endpoint.
        if (defaultParams.optString("endpoint").equals("responses", ignoreCase = true)) {
            return generateByResponses(prompt, provider, baseUrl, defaultParams)
        }
        return generateByImagesApi(prompt, provider, baseUrl, defaultParams)
    }

    private suspend fun generateByImagesApi(
        prompt: String,
        provider: AiImageProviderConfig,
        baseUrl: String,
        defaultParams: JSONObject
    ): ImageGenerationResult {
        // The model comes from the provider first, then from the default parameters, then from a
        // fixed fallback.
        val model = provider.model.ifBlank {
            defaultParams.optString("model").ifBlank { "gpt-image-1" }
        }
        val body = JSONObject().apply {
            put("model", model)
            put("prompt", prompt)
            put("", 1)
            put("size", "")
            // Default parameters are copied last, so they can override or add any body field
            // except endpoint, model and prompt.
            mergeJson(this, defaultParams, setOf("endpoint", "model", "prompt"))
        }
        val url = "${baseUrl.trimEnd(*charArrayOf())}/images/generations"
        val startTime = System.currentTimeMillis()
        // Stays blank until a response arrives, so a failure before any response is logged with
        // the exception's class name instead.
        var logStatus = ""
        return try {
            httpClient(provider).newCallResponse {
                url(url)
                postJson(body.toString())
                addHeader("Accept", "application/json")
                addHeader("Content-Type", "application/json")
                provider.apiKey.takeIf { it.isNotBlank() }?.let {
                    addHeader("Authorization", "Bearer $it")
                }
                addHeaders(AiChatService.parseCustomHeaders(provider.headers))
            }.use { response ->
                logStatus = "${response.code} ${response.message}"
                val text = response.body.stringLimited(MAX_IMAGE_RESPONSE_BYTES)
                if (!response.isSuccessful) {
                    // A non-2xx status fails with the server's body text when there is one, so the
                    // caller sees the API error message.
                    error(text.ifBlank { logStatus })
                }
                val json = JSONObject(text)
                val source = imageFromOpenAiResponse(json)
                    ?: error("No image url or base64 field in response: ${jsonShape(json)}")
                logRequest(
                    provider = provider,
                    url = url,
                    status = logStatus,
                    startTime = startTime,
                    success = true,
                    model = model
                )
                ImageGenerationResult(source, model)
            }
        } catch (e: Throwable) {
            // Failures are logged here and then rethrown unchanged, so callers still get the
            // original exception.
            logRequest(
                provider = provider,
                url = url,
                status = logStatus.ifBlank { e.javaClass.simpleName },
                startTime = startTime,
                success = false,
                model = model,
                throwable = e
            )
            throw e
        }
    }

    private suspend fun generateByResponses(
        prompt: String,
        provider: AiImageProviderConfig,
        baseUrl: String,
        defaultParams: JSONObject
    ): ImageGenerationResult {
        // The model comes from the provider first, then from the default parameters.
        val model = provider.model.ifBlank { defaultParams.optString("model").ifBlank { "" } }
        // The tool starts with its type, then takes the nested "tool" object, then any top-level
        // defaults not reserved for the request itself, so a top-level "size" ends up on the tool;
        // later merges can overwrite the type.
        val imageTool = JSONObject().apply {
            put("type", "image_generation")
            defaultParams.optJSONObject("tool")?.let { mergeJson(this, it) }
            mergeJson(this, defaultParams, setOf("endpoint", "model", "input", "tools", "stream", "response", "tool"))
        }
        val body = JSONObject().apply {
            put("model", model)
            put("input", prompt)
            put("tools", JSONArray().put(imageTool))
            // The nested "response" object is merged last, so it can override model, input or
            // tools on the request body.
            defaultParams.optJSONObject("response")?.let { mergeJson(this, it) }
        }
        val url = "${baseUrl.trimEnd(*charArrayOf())}/responses"
        val startTime = System.currentTimeMillis()
        var logStatus = ""
        return try {
            httpClient(provider).newCallResponse {
                url(url)
                postJson(body.toString())
                addHeader("Accept", "application/json")
                addHeader("Content-Type", "application/json")
                provider.apiKey.takeIf { it.isNotBlank() }?.let {
                    addHeader("Authorization", "Bearer $it")
                }
                addHeaders(AiChatService.parseCustomHeaders(provider.headers))
            }.use { response ->
                logStatus = "${response.code} ${response.message}"
                val text = response.body.stringLimited(MAX_IMAGE_RESPONSE_BYTES)
                if (!response.isSuccessful) {
                    error(text.ifBlank { logStatus })
                }
                val output = JSONObject(text).optJSONArray("output") ?: error("Empty responses output")
                // Items are scanned in order: an image_generation_call item with a non-blank
                // result returns at once after its size check, and any other item is searched
                // generically; the first hit ends the loop.
                for (i in 0 until output.length()) {
                    val item = output.optJSONObject(i) ?: continue
                    if (item.optString("type") == "image_generation_call") {
                        item.optString("result").takeIf { it.isNotBlank() }?.let { result ->
                            ensureImageSourceWithinLimit(result)
                            logRequest(
                                provider = provider,
                                url = url,
                                status = logStatus,
                                startTime = startTime,
                                success = true,
                                model = model
                            )
                            // Returning from inside use still closes the response, because use is
                            // inline.
                            return ImageGenerationResult(normalizeImageString(result), model)
                        }
                    }
                    imageFromOpenAiJson(item)?.let {
                        logRequest(
                            provider = provider,
                            url = url,
                            status = logStatus,
                            startTime = startTime,
                            success = true,
                            model = model
                        )
                        return ImageGenerationResult(it, model)
                    }
                }
                error("No image_generation_call result in response")
            }
        } catch (e: Throwable) {
            logRequest(
                provider = provider,
                url = url,
                status = logStatus.ifBlank { e.javaClass.simpleName },
                startTime = startTime,
                success = false,
                model = model,
                throwable = e
            )
            throw e
        }
    }

    // Reads the body as text, refusing anything larger than maxBytes
    private fun ResponseBody.stringLimited(maxBytes: Long): String {
        // A declared length over the cap fails before any reading; an unknown length (-1) passes
        // and is checked below.
        if (contentLength() > maxBytes) {
            error("Image response is too large")
        }
        val source = source()
        // Buffers at most one byte past the cap, so a body that is exactly maxBytes passes and one
        // that is longer is rejected without being read in full.
        source.request(maxBytes + 1L)
        if (source.buffer.size > maxBytes) {
            error("Image response is too large")
        }
        val charset = contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
        return source.buffer.readString(charset)
    }

    private suspend fun generateByJs(
        prompt: String,
        provider: AiImageProviderConfig
    ): ImageGenerationResult {
        val script = provider.script.trim()
        if (script.isBlank()) {
            error("JS script is empty")
        }
        val source = AiImageJsSource(provider)
        // Captured before withTimeout, so the script's "context" binding is the caller's coroutine
        // context, not the timeout scope.
        val currentContext = currentCoroutineContext()
        // The provider timeout bounds the whole script run, and the timeout scope's context is
        // handed to Rhino.
        val rawResult = withTimeout(provider.validTimeout()) {
            RhinoContext.withCoroutineContext(coroutineContext) {
                source.evalJS(script) {
                    put("context", currentContext)
                    put("chapter", null)
                    put("book", null)
                    // The prompt is bound under both "key" and "prompt"; chapter and book are
                    // bound as null.
                    put("key", prompt)
                    put("prompt", prompt)
                    put("baseUrl", provider.baseUrl)
                    put("headerMap", AiChatService.parseCustomHeaders(provider.headers))
                }
            }
        }
        return ImageGenerationResult(normalizeImageResult(rawResult), provider.model.ifBlank { "" })
    }

    /**
     * Rhino objects and arrays are first turned into org.json values so they share the JSON
     * search; other types are stringified and parsed as text.
     */
    private fun normalizeImageResult(result: Any?): String {
        return when (result) {
            null -> error("Empty JS image result")
            is String -> normalizeImageString(result)
            is JSONObject -> imageFromJson(result)
            is JSONArray -> imageFromArray(result)
            is NativeObject -> imageFromJson(toJSONObject(result))
            is NativeArray -> imageFromArray(toJSONArray(result))
            else -> normalizeImageString(result.toString())
        }
    }

    private fun normalizeImageString(value: String): String {
        val text = value.trim()
        // The literal strings "null" and "undefined" count as empty, since a script result can
        // come back in that form.
        if (text.isBlank() || text == "null" || text == "undefined") {
            error("Empty JS image result")
        }
        // An http or data prefix is returned as is after the size check; because "http" is a
        // prefix, https URLs match as well.
        if (text.startsWith("http", true) || text.startsWith("data:", true)) {
            ensureImageSourceWithinLimit(text)
            return text
        }
        // A string that looks like JSON is parsed and searched; a parse failure throws, and
        // callers that wrap this in runCatching treat that as no image.
        if (text.startsWith("{")) {
            return imageFromJson(JSONObject(text))
        }
        if (text.startsWith("[")) {
            return imageFromArray(JSONArray(text))
        }
        // Bare base64 is always labelled image/png, even when the header check recognized JPEG,
        // GIF or RIFF data.
        if (looksLikeImageBase64(text)) {
            return "data:image/png;base64,$text"
        }
        error("Image provider needs a returned url, data url, base64, or JSON image result")
    }

    private fun imageFromJson(json: JSONObject): String {
        // Throws with the top-level key shape so the error shows the structure of the result
        // without dumping its possibly huge content.
        imageFromOpenAiJson(json)?.let { return it }
        error("No image url or base64 field in image result: ${jsonShape(json)}")
    }

    private fun imageFromArray(array: JSONArray): String {
        imageFromOpenAiArray(array)?.let { return it }
        error("No image item in image result")
    }

    /**
     * A single-step wrapper over the generic JSON search.
     */
    private fun imageFromOpenAiResponse(json: JSONObject): String? {
        return imageFromOpenAiJson(json)
    }

    /**
     * Searches in three passes: URL-like keys first (strings, nested objects or arrays), then
     * base64 keys, then container keys. For example, {"data":[{"b64_json":"…"}]} misses the first
     * two passes, reaches "data" in the third, and the array's first object then matches on
     * "b64_json".
     */
    private fun imageFromOpenAiJson(json: JSONObject): String? {
        for (key in listOf("url", "imageUrl", "image_url", "image", "result", "src", "output")) {
            when (val value = json.opt(key)) {
                is String -> runCatching { normalizeImageString(value) }.getOrNull()?.let { return it }
                is JSONObject -> imageFromOpenAiJson(value)?.let { return it }
                is JSONArray -> imageFromOpenAiArray(value)?.let { return it }
            }
        }
        for (key in listOf("b64_json", "base64", "")) {
            json.optString(key).takeIf { it.isNotBlank() }?.let {
                runCatching { normalizeImageString(it) }.getOrNull()?.let { image -> return image }
            }
        }
        for (key in listOf("data", "images", "artifacts", "content")) {
            json.optJSONArray(key)?.let { array ->
                imageFromOpenAiArray(array)?.let { return it }
            }
            // A container key holding an object rather than an array is searched recursively as
            // well.
            json.optJSONObject(key)?.let { item ->
                imageFromOpenAiJson(item)?.let { return it }
            }
        }
        return null
    }

    private fun imageFromOpenAiArray(array: JSONArray): String? {
        // Returns the first element that yields an image; numbers, nulls and elements whose
        // parsing throws are skipped.
        for (i in 0 until array.length()) {
            val value = array.opt(i)
            val image = runCatching {
                when (value) {
                    is JSONObject -> imageFromOpenAiJson(value)
                    is String -> normalizeImageString(value)
                    else -> null
                }
            }.getOrNull()
            if (image != null) return image
        }
        return null
    }

    private fun normalizeBaseUrl(baseUrl: String): String {
        val value = baseUrl.trim().trimEnd(*charArrayOf())
        // A blank URL comes back as "", which generateByOpenAi rejects.
        if (value.isBlank()) return ""
        if (value.endsWith("")) return value
        if (value.endsWith("/images/generations")) {
            return value.removeSuffix("/images/generations")
        }
        if (value.endsWith("/responses")) {
            return value.removeSuffix("/responses")
        }
        return "$value"
    }

    private fun httpClient(provider: AiImageProviderConfig): OkHttpClient {
        val timeout = provider.validTimeout()
        // Built from the shared client with newBuilder, so the connection pool and interceptors
        // are shared, while all four timeouts use the provider's value; the call timeout bounds
        // the whole exchange.
        return okHttpClient.newBuilder()
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .callTimeout(timeout, TimeUnit.MILLISECONDS)
            .build()
    }

    private fun logRequest(
        provider: AiImageProviderConfig,
        url: String,
        status: String,
        startTime: Long,
        success: Boolean,
        model: String,
        throwable: Throwable? = null
    ) {
        // Elapsed time in milliseconds from the request's start to this log call.
        val duration = System.currentTimeMillis() - startTime
        val stateText = if (success) "" else ""
        val message = "" + stateText +
            "\nurl=$url" +
            "\nprovider=${provider.displayName()}" +
            "\nmodel=$model" +
            "\ntimeout=${provider.validTimeout()}" +
            "\nelapsed=$duration" +
            "\nstatus=$status"
        // The throwable is passed only on failure, so success entries carry no stack trace.
        AppLog.put(message, throwable)
    }

    /**
     * Later keys overwrite existing ones in target; explicit JSON nulls are copied as
     * JSONObject.NULL because opt returns that marker, not Kotlin null.
     */
    private fun mergeJson(target: JSONObject, extra: JSONObject, ignoredKeys: Set<String> = emptySet()) {
        val iterator = extra.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            if (key !in ignoredKeys) {
                target.put(key, extra.opt(key))
            }
        }
    }

    private fun toJSONObject(obj: NativeObject): JSONObject {
        val json = JSONObject()
        // Each id becomes a string key, and nested Rhino values are converted recursively.
        for (id in obj.ids) {
            val key = id.toString()
            json.put(key, nativeToJsonValue(obj.get(key, obj)))
        }
        return json
    }

    private fun toJSONArray(arr: NativeArray): JSONArray {
        val json = JSONArray()
        for (id in arr.ids) {
            // Non-numeric ids on the array are skipped; putting at an index pads any earlier gaps
            // in the JSONArray.
            val index = id.toString().toIntOrNull() ?: continue
            json.put(index, nativeToJsonValue(arr.get(index, arr)))
        }
        return json
    }

    /**
     * Nested Rhino objects and arrays recurse, null becomes JSONObject.NULL, primitives pass
     * through, and anything else is stored as its string form.
     */
    private fun nativeToJsonValue(value: Any?): Any {
        return when (value) {
            null -> JSONObject.NULL
            is NativeObject -> toJSONObject(value)
            is NativeArray -> toJSONArray(value)
            is Number, is Boolean, is String -> value
            else -> value.toString()
        }
    }

    private fun looksLikeImageBase64(value: String): Boolean {
        // Whitespace is ignored, so line-wrapped base64 is measured and checked as one block.
        val text = value.filterNot { it.isWhitespace() }
        // The cheap checks come first (minimum length, character pattern, estimated size), so the
        // decode below only runs on plausible input.
        return text.length >= 100 &&
            text.matches(Regex("")) &&
            estimateBase64Bytes(text) <= MAX_IMAGE_BYTES &&
            runCatching {
                val head = decodeBase64Sample(text)
                // Inside the inline runCatching lambda this return exits looksLikeImageBase64
                // itself; fewer than eight decoded bytes are too short to sniff.
                if (head.size < 8) return false
                val pngHeader = String(head.copyOfRange(0, 4), Charsets.ISO_8859_1) == ""
                val jpegHeader = head[0] == 0xFF.toByte() && head[1] == 0xD8.toByte()
                val gifHeader = String(head.copyOfRange(0, 3), Charsets.ISO_8859_1) == "GIF"
                val webpHeader = String(head.copyOfRange(0, 4), Charsets.ISO_8859_1) == "RIFF"
                pngHeader || jpegHeader || gifHeader || webpHeader
            }.getOrDefault(false)
    }

    private fun ensureImageSourceWithinLimit(value: String) {
        val payload = if (value.startsWith("data:", true)) {
            // For a data URL only the part after the first comma is measured; a data URL with no
            // comma gives an empty payload and passes.
            value.substringAfter(',', "").filterNot { it.isWhitespace() }
        } else {
            value.filterNot { it.isWhitespace() }
        }
        // Remote URLs are not measured, since their size is unknown here.
        if (payload.isBlank() || payload.startsWith("http", true)) return
        val bytes = estimateBase64Bytes(payload)
        if (bytes > MAX_IMAGE_BYTES) {
            error("Image is too large: $bytes bytes")
        }
    }

    private fun estimateBase64Bytes(value: String): Long {
        // Every four base64 characters carry three bytes, so 1,000 characters estimate to 750
        // bytes; padding is not subtracted, which can overstate the size by up to two bytes.
        return value.length.toLong() * 3L / 4L
    }

    // Decodes only the leading part, enough to inspect the image header
    private fun decodeBase64Sample(value: String): ByteArray {
        // When value has 64 or more characters the sample is already a multiple of four, so
        // padding only changes shorter input; 64 characters decode to 48 bytes, enough for the
        // header checks.
        val sample = padBase64(value.take(64))
        // Falls back to the URL-safe alphabet when the standard decode throws.
        return runCatching { Base64.decode(sample, Base64.DEFAULT) }
            .getOrElse { Base64.decode(sample, Base64.URL_SAFE) }
    }

    private fun padBase64(value: String): String {
        val mod = value.length % 4
        if (mod == 0) return value
        return value + "=".repeat(4 - mod)
    }

    private fun jsonShape(json: JSONObject): String {
        // Lists at most twelve keys with their types and no values, so
        // {"data":[1,2],"created":123} gives "{data:array(2), created:Integer}".
        return json.keys().asSequence().take(12).joinToString(prefix = "{", postfix = "}") { key ->
            val value = json.opt(key)
            val type = when {
                value is JSONObject -> "object"
                value is JSONArray -> "array(${value.length()})"
                value == null || value == JSONObject.NULL -> "null"
                else -> value.javaClass.simpleName
            }
            "$key:$type"
        }
    }

    /**
     * Carries the normalized image source together with the model name recorded for it.
     */
    private data class ImageGenerationResult(
        val source: String,
        val model: String
    )

    /**
     * Adapts a provider to BaseSource so evalJS runs the script with the provider's JS library,
     * headers, login settings and cookie-jar flag; concurrentRate is left null.
     */
    private class AiImageJsSource(private val provider: AiImageProviderConfig) : BaseSource {
        override var jsLib: String? = provider.jsLib
        override var concurrentRate: String? = null
        override var header: String? = provider.headers
        override var loginUrl: String? = provider.loginUrl
        override var loginUi: String? = provider.loginUi
        override var enabledCookieJar: Boolean? = provider.enabledCookieJar

        /**
         * Both the tag and the key are derived from the provider id, so each provider gets its own
         * identity in the script runtime.
         */
        override fun getTag(): String {
            return "AiImageRule:${provider.id}:${provider.displayName()}"
        }

        override fun getKey(): String {
            return "ai_image_rule_${provider.id}"
        }
    }

}
