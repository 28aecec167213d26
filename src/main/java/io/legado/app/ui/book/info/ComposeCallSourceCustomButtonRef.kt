/*
 * Function object that casts its receiver to BookInfoActivity and calls callSourceCustomButton;
 * any other receiver throws ClassCastException.
 */
package io.legado.app.ui.book.info


private class ComposeCallSourceCustomButtonRef(private val receiver: Any) :
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        (receiver as BookInfoActivity).callSourceCustomButton()
    }
}
