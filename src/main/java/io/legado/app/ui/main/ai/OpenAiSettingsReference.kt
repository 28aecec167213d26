package io.legado.app.ui.main.ai


/**
 * Opens the AI settings from the chat's menu through openAiSettings on AiChatActivity.
 */
internal class OpenAiSettingsReference(private val receiver: Any?) : Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).openAiSettings()
}
