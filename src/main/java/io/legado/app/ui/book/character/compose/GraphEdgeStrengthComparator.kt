/*
 * Orders graph edges by ascending relation strength, so sorting with it puts the weakest relations
 * first.
 */
package io.legado.app.ui.book.character.compose

internal class GraphEdgeStrengthComparator : Comparator<GraphEdgeLayout> {
    override fun compare(first: GraphEdgeLayout, second: GraphEdgeLayout): Int {
        return compareValues(first.relation.strength, second.relation.strength)
    }
}
