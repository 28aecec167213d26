/*
 * Holds one relation's computed edge endpoints, its label position, and whether that label is
 * drawn.
 */
package io.legado.app.ui.book.character.compose

import androidx.compose.ui.geometry.Offset
import io.legado.app.data.entities.BookCharacterRelation

internal data class GraphEdgeLayout(
    val relation: BookCharacterRelation,
    val start: Offset,
    val end: Offset,
    val labelPoint: Offset,
    val showLabel: Boolean
)
