package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The menu variant takes no argument, unlike the drawer variant, which takes a String.
 */
internal class StartNewChatFromMenuReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, AiChatActivity::class.java, "startNewChatFromMenu", "startNewChatFromMenu()V", 0), Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).startNewChatFromMenu()
}
