package io.legado.app.help.readaloud

import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.ui.book.read.page.entities.TextChapter

/**
 * What read-aloud speaks of a chapter: one cue for the title and one for each paragraph that
 * holds text, each with its place in the chapter text (the title, then each paragraph, each
 * followed by a line break).
 */
class ReadAloudSpeechPlan(val cues: List<Cue>) {

    /** A cue; with multi-role read-aloud it is a segment of a paragraph, spoken by [characterName] with [route] (none: the chosen engine). */
    class Cue(
        val index: Int, val text: String, val chapterPosition: Int, val paragraphIndex: Int,
        val characterName: String = "", val route: SpeechRoute? = null,
    )

    /** The cue that holds the chapter position [chapterPos] (the last that starts at or before it). */
    fun cueIndexAt(chapterPos: Int): Int =
        cues.indexOfLast { it.chapterPosition <= chapterPos }.coerceAtLeast(0)

    companion object {
        fun build(textChapter: TextChapter): ReadAloudSpeechPlan {
            val cues = arrayListOf<Cue>()
            var pos = 0
            (listOf(textChapter.title) + textChapter.paragraphs).forEachIndexed { i, paragraph ->
                if (paragraph.isNotBlank()) cues.add(Cue(cues.size, paragraph.trim(), pos, i - 1))
                pos += paragraph.length + 1
            }
            return ReadAloudSpeechPlan(cues)
        }
    }
}
