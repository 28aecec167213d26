/*
 * Function object that casts its receiver to BookInfoActivity and calls refreshBook when invoked.
 */
package io.legado.app.ui.book.info


private class ComposeRefreshBookRef(private val receiver: Any) :
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        (receiver as BookInfoActivity).refreshBook()
    }
}
