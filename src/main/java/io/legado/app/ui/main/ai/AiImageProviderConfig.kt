package io.legado.app.ui.main.ai

import java.util.UUID

/**
 * An image generation provider: an OpenAI-compatible endpoint at [baseUrl] (Images API, or the
 * Responses API when [defaultParamsJson] has "endpoint":"responses"), or a JS rule ([script]) when
 * [type] is the JS type (see AiImageService). [timeout] is in seconds.
 */
data class AiImageProviderConfig(
    val id: String = UUID.randomUUID().toString(),
    var type: String = TYPE_OPENAI,
    var name: String = "",
    var baseUrl: String = "",
    var apiKey: String = "",
    var model: String = "",
    var headers: String? = null,
    var stylePrompt: String = "",
    var defaultParamsJson: String = "",
    var script: String = "",
    var jsLib: String? = null,
    var loginUrl: String? = null,
    var loginUi: String? = null,
    var enabledCookieJar: Boolean? = false,
    var enabled: Boolean = true,
    var timeout: Int = 120,
) {
    /** The timeout in ms, 10 s to 10 min. */
    fun validTimeout(): Long = timeout.coerceIn(10, 600) * 1000L

    fun displayName(): String = name.ifBlank { model.ifBlank { baseUrl } }

    companion object {
        const val TYPE_OPENAI = "openai"
    }
}
