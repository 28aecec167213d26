/*
 * Orders strings by the key that the fragment's groupOrder gives each one; compareValues ranks a
 * null key lowest.
 */
package io.legado.app.ui.config

import kotlin.comparisons.compareValues

class AiConfigFragmentShowManageNativeToolsDialogCompareBy<T>(private val fragment: AiConfigFragment) :
    Comparator<String> {
    override fun compare(a: String, b: String): Int {
        return compareValues(fragment.groupOrder(a), fragment.groupOrder(b))
    }
}
