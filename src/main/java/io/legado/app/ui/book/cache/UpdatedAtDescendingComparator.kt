/*
 * Sorts cloud index items newest first by updatedAt.
 */
package io.legado.app.ui.book.cache

import io.legado.app.help.book.CacheCloudIndexItem

internal class UpdatedAtDescendingComparator : Comparator<CacheCloudIndexItem> {
    override fun compare(first: CacheCloudIndexItem, second: CacheCloudIndexItem): Int {
        // Comparing second to first reverses the natural order.
        return second.updatedAt.compareTo(first.updatedAt)
    }
}
