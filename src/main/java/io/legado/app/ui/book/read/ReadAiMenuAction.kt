/*
 * Holds a menu title paired with a no-argument callback to invoke for it.
 */
package io.legado.app.ui.book.read

internal data class ReadAiMenuAction(
    val title: String,
    val invoke: () -> Unit
)
