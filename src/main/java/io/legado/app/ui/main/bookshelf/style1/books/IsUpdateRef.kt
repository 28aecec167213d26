/*
 * Exposes the fragment's isUpdate check as a (String) -> Boolean reference.
 */
package io.legado.app.ui.main.bookshelf.style1.books

internal fun BooksFragment.isUpdateRef(): (String) -> Boolean = ::isUpdate
