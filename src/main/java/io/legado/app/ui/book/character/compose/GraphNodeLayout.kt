/*
 * Pairs one character with the canvas point where its node is centered.
 */
package io.legado.app.ui.book.character.compose

import androidx.compose.ui.geometry.Offset
import io.legado.app.data.entities.BookCharacter

internal data class GraphNodeLayout(
    val character: BookCharacter,
    val center: Offset
)
