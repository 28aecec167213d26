/*
 * Orders AiToolRegistry.ToolMeta entries by the natural order of their labels; equal labels
 * compare as zero.
 */
package io.legado.app.ui.config

import io.legado.app.help.ai.AiToolRegistry

import kotlin.comparisons.compareValues

class AiConfigFragmentSortedByLabel<T> : Comparator<AiToolRegistry.ToolMeta> {
    override fun compare(a: AiToolRegistry.ToolMeta, b: AiToolRegistry.ToolMeta): Int {
        return compareValues(a.label, b.label)
    }
}
