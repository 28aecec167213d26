/*
 * Lets a stored receiver act as a String-to-Boolean function that answers through
 * BooksFragment.isUpdate.
 */
package io.legado.app.ui.main.bookshelf.style1.books

/**
 * Bound function reference to [BooksFragment.isUpdate].
 */
internal class IsUpdateFunction(private val receiver: Any?) : (String) -> Boolean {
    override fun invoke(p1: String): Boolean {
        // The receiver must be a non-null BooksFragment, or this cast throws at call time.
        return (this.receiver as BooksFragment).isUpdate(p1)
    }
}
