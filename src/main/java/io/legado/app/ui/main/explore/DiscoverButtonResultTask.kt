/*
 * Wraps one call to the fragment's applyDiscoverButtonResult with a fixed source, script and
 * kinds, run later by invoking the object as a suspend function.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.rule.ExploreKind

internal class DiscoverButtonResultTask(
    private val fragment: ExploreFragment,
    private val source: BookSource,
    private val script: String,
    private val kinds: List<ExploreKind>,
) {
    suspend operator fun invoke() {
        fragment.applyDiscoverButtonResult(source, script, kinds)
    }
}
