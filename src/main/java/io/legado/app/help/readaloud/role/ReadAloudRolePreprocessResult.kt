/*
 * Splits each paragraph at quoted spans into alternating narration and dialogue units, in
 * paragraph order, with offsets into the untrimmed paragraph and ids counted over the whole
 * chapter.
 */
package io.legado.app.help.readaloud.role

/**
 * The rule-based split of a chapter's paragraphs: the text outside quotes is narration, each
 * quoted line (“…”, 「…」 or "…") a unit whose speaker the AI is asked for.
 */
class ReadAloudRolePreprocessResult(val units: List<ReadAloudRoleUnit>) {

    companion object {
        /**
         * An unclosed quote matches nothing and stays in narration.
         */
        private val quote = Regex("“[^”]*”|「[^」]*」|\"[^\"]*\"")

        fun build(paragraphs: List<String>): ReadAloudRolePreprocessResult {
            val units = arrayListOf<ReadAloudRoleUnit>()
            fun add(paragraph: String, index: Int, start: Int, end: Int, dialogue: Boolean) {
                val text = paragraph.substring(start, end)
                if (text.isBlank()) return
                // Ids count only kept units, so u1, u2 and so on run across paragraphs with no
                // gaps; for He said "Go" now this gives narration 0..8 "He said", dialogue 8..12
                // with its quotes, and narration 12..16 "now".
                units.add(
                    ReadAloudRoleUnit(
                        "u${units.size + 1}", index, start, end, text.trim(),
                        if (dialogue) ReadAloudRoleUnit.ROLE_DIALOGUE else ReadAloudRoleUnit.ROLE_NARRATION,
                        needsAi = dialogue,
                    )
                )
            }
            paragraphs.forEachIndexed { index, paragraph ->
                var pos = 0
                quote.findAll(paragraph).forEach { match ->
                    add(paragraph, index, pos, match.range.first, false)
                    add(paragraph, index, match.range.first, match.range.last + 1, true)
                    pos = match.range.last + 1
                }
                add(paragraph, index, pos, paragraph.length, false)
            }
            return ReadAloudRolePreprocessResult(units)
        }
    }
}
