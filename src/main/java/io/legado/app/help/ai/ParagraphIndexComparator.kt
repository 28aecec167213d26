/*
 * Orders read-aloud role units by their first paragraph index, smallest first, using compareValues
 * on both units.
 */
package io.legado.app.help.ai

import io.legado.app.help.readaloud.role.ReadAloudRoleUnit

import java.util.Comparator

import kotlin.comparisons.compareValues

class ParagraphIndexComparator : Comparator<ReadAloudRoleUnit> {
    override fun compare(a: ReadAloudRoleUnit, b: ReadAloudRoleUnit): Int {
        return compareValues(a.firstParagraphIndex, b.firstParagraphIndex)
    }
}
