/*
 * Each emitted list replaces the fragment's groups and rebuilds the group menu.
 */
package io.legado.app.ui.main.explore

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class ExploreFragmentInitGroupDataCollector(
    private val fragment: ExploreFragment
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        fragment.groups.clear()
        fragment.groups.addAll(value)
        fragment.upGroupsMenu()
        // Suspending here holds back the next emission for 120 ms.
        delay(120L)
    }
}
