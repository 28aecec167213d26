/*
 * Forwards a source URL to the activity so it loads that source's tags.
 */
package io.legado.app.ui.main.explore

internal class LoadSourceTagsAction(
    private val activity: DiscoverySuiteManageActivity,
) : (String) -> Unit {
    override fun invoke(sourceUrl: String) {
        activity.loadSourceTags(sourceUrl)
    }
}
