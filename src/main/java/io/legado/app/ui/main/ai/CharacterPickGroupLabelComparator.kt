/*
 * Sorts character pick groups in ascending order of their label using compareValues.
 */
package io.legado.app.ui.main.ai

internal class CharacterPickGroupLabelComparator : Comparator<AiChatActivity.CharacterPickGroup> {
    override fun compare(a: AiChatActivity.CharacterPickGroup, b: AiChatActivity.CharacterPickGroup): Int =
        compareValues(a.label, b.label)
}
