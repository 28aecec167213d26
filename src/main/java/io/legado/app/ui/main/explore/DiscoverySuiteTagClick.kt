/*
 * Click handler that passes its fixed target to onTagClick when invoked.
 */
package io.legado.app.ui.main.explore

private class DiscoverySuiteTagClick(
    private val onTagClick: (DiscoverySuiteWidgetTarget) -> Unit,
    private val target: DiscoverySuiteWidgetTarget,
) : () -> Unit {
    override fun invoke() {
        onTagClick(target)
    }
}
