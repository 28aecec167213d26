package io.legado.app.ui.config

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound zero-argument reference that calls showAddMenu on the receiver.
 */
private class ShowAddMenuReference(receiver: Any) : FunctionReferenceImpl(0, receiver, AdvancedTipManageActivity::class.java, "showAddMenu", "showAddMenu()V", 0), () -> Unit {
    override fun invoke() = (this.receiver as AdvancedTipManageActivity).showAddMenu()
}
