/*
 * Orders Pair<Int, File> items by their Int first value, ascending; any other argument fails the
 * cast.
 */
package io.legado.app.help.config

import java.io.File
import kotlin.Pair
import kotlin.comparisons.compareValues

class FindRedNavigationIconCompareBy1<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        return compareValues((a as Pair<Int, File>).first, (b as Pair<Int, File>).first)
    }
}
