/*
 * Value record for one text menu entry: numeric id, string id, title and optional Intent.
 */
package io.legado.app.ui.book.read

import android.content.Intent

internal data class TextMenuAction(
    val itemId: Int,
    val actionId: String,
    val title: String,
    val intent: Intent?
)
