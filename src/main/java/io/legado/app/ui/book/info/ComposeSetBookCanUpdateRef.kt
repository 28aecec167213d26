/*
 * One-argument function object that casts its receiver to BookInfoActivity and passes the Boolean
 * to setBookCanUpdate.
 */
package io.legado.app.ui.book.info


private class ComposeSetBookCanUpdateRef(private val receiver: Any) :
    kotlin.jvm.functions.Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        (receiver as BookInfoActivity).setBookCanUpdate(p1)
    }
}
