/*
 * Exposes the activity's add-actions method as a no-argument function value.
 */
package io.legado.app.ui.config

/**
 * 转发到 [BubbleManageActivity.showAddActions] 的函数引用。
 */
internal class ShowAddActionsFunction(
    private val activity: BubbleManageActivity,
) : () -> Unit {
    override fun invoke() = activity.showAddActions()
}
