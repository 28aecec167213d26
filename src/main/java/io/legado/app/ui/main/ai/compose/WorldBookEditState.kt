/*
 * Holds the fields of a world book edit form, with maxEntries kept as text.
 */
package io.legado.app.ui.main.ai.compose

internal data class WorldBookEditState(
    val id: String?,
    val name: String,
    val description: String,
    val maxEntries: String,
    val enabled: Boolean
)
