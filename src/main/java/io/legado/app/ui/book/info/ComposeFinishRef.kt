/*
 * Function object that casts its receiver to BookInfoActivity and finishes that activity.
 */
package io.legado.app.ui.book.info


private class ComposeFinishRef(private val receiver: Any) :
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        (receiver as BookInfoActivity).finish()
    }
}
