/*
 * Turns the activity's setter into a (Boolean) -> Unit value for callers expecting a plain
 * function.
 */
package io.legado.app.ui.config

/**
 * 转发到 [BubbleManageActivity.setForceSoftwareBubble] 的函数引用。
 */
internal class SetForceSoftwareBubbleFunction(
    private val activity: BubbleManageActivity,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = activity.setForceSoftwareBubble(value)
}
