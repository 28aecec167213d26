package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and descriptor must stay in step with openAiSettings on AiChatActivity.
 */
internal class OpenAiSettingsReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, AiChatActivity::class.java, "openAiSettings", "openAiSettings()V", 0), Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).openAiSettings()
}
