/*
 * Bundles a whole graph layout: canvas size, its center, node layouts keyed by Long, and edges.
 */
package io.legado.app.ui.book.character.compose

import androidx.compose.ui.geometry.Offset

internal data class GraphLayout(
    val canvasWidth: Float,
    val canvasHeight: Float,
    val center: Offset,
    val nodes: Map<Long, GraphNodeLayout>,
    val edges: List<GraphEdgeLayout>
)
