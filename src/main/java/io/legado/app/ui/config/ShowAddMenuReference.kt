/*
 * Wraps showAddMenu as a no-argument function, casting the receiver on each call.
 */
package io.legado.app.ui.config


private class ShowAddMenuReference(private val receiver: Any) : () -> Unit {
    override fun invoke() = (receiver as AdvancedTipManageActivity).showAddMenu()
}
