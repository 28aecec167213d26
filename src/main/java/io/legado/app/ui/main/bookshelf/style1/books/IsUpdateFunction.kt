package io.legado.app.ui.main.bookshelf.style1.books

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function reference to [BooksFragment.isUpdate].
 */
internal class IsUpdateFunction(obj: Any?) :
    FunctionReferenceImpl(1, obj, BooksFragment::class.java, "isUpdate", "isUpdate(Ljava/lang/String;)Z", 0),
    Function1<String, Boolean> {
    override fun invoke(p1: String): Boolean {
        // The receiver is the constructor's obj, which must be a BooksFragment or this cast
        // throws.
        return (this.receiver as BooksFragment).isUpdate(p1)
    }
}
