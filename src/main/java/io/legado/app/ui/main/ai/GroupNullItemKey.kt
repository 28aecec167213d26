/*
 * A key function that ignores its item and always returns null.
 */
package io.legado.app.ui.main.ai

internal object GroupNullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
