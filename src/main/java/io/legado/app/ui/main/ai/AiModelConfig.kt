package io.legado.app.ui.main.ai

import java.util.UUID

/**
 * A chat model of a provider: an OpenAI-compatible endpoint at [baseUrl] (up to ".../v1"), its key,
 * the model's id and extra headers (see AiChatService.parseCustomHeaders).
 */
data class AiModelConfig(
    val id: String = UUID.randomUUID().toString(),
    var providerName: String = "",
    var baseUrl: String = "",
    var apiKey: String = "",
    var model: String = "",
    var headers: String? = null,
) {
    fun displayName(): String = if (providerName.isBlank()) model else "$providerName / $model"
}
