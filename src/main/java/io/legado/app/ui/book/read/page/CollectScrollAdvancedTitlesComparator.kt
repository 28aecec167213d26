package io.legado.app.ui.book.read.page

// Orders scroll-mode advanced titles by their vertical position
private class CollectScrollAdvancedTitlesComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Unchecked casts: any element that is not a ScrollAdvTitle throws ClassCastException.
        return compareValues((a as PageView.ScrollAdvTitle).y, (b as PageView.ScrollAdvTitle).y)
    }
}
