/*
 * Goes through compareValues, so widgets with equal order compare as 0 and keep their relative
 * order under a stable sort.
 */
package io.legado.app.ui.main.explore

/**
 * 按小组件的排序值升序排列。
 */
internal class WidgetOrderComparator : Comparator<DiscoverySuiteWidget> {
    override fun compare(a: DiscoverySuiteWidget, b: DiscoverySuiteWidget): Int {
        return compareValues(a.order, b.order)
    }
}
