/*
 * Forwards a suite and an opacity value to the activity's opacity-multiplier update, passing both
 * unchanged.
 */
package io.legado.app.ui.main.explore

internal class UpdateSuiteOpacityAction(
    private val activity: DiscoverySuiteManageActivity,
) : (DiscoverySuite, Float) -> Unit {
    override fun invoke(suite: DiscoverySuite, opacity: Float) {
        activity.updateSuiteOpacityMultiplier(suite, opacity)
    }
}
