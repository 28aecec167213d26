/*
 * Key function that returns null for every item, whatever it is given.
 */
package io.legado.app.ui.book.character.compose

private object CharacterManageDefaultKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
