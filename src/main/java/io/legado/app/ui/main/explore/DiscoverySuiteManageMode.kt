/*
 * Selects which management screen is shown: the suite list, one suite's detail, or a widget
 * editor.
 */
package io.legado.app.ui.main.explore

internal sealed class DiscoverySuiteManageMode {
    object List : DiscoverySuiteManageMode()

    data class Detail(val suiteId: String) : DiscoverySuiteManageMode()

    data class WidgetEditor(
        val suiteId: String,
        val widgetId: String?,
    ) : DiscoverySuiteManageMode()
}
