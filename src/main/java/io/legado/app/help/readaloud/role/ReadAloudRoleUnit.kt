package io.legado.app.help.readaloud.role

/**
 * A piece of a paragraph that one voice speaks: narration, or a quoted line ([start]..[end] in the
 * paragraph [paragraphIndex] of the chapter). A quoted line needs the AI to tell its speaker
 * ([needsAi]) until a resolution gives its [roleType] and [characterName].
 */
data class ReadAloudRoleUnit(
    val id: String,
    val paragraphIndex: Int,
    val start: Int,
    val end: Int,
    val text: String,
    val roleType: String,
    val characterName: String = "",
    val needsAi: Boolean = false,
    val confidence: Double? = null,
) {
    val firstParagraphIndex: Int get() = paragraphIndex
    val firstStart: Int get() = start

    companion object {
        const val ROLE_NARRATION = "narration"
        const val ROLE_DIALOGUE = "dialogue"
        const val ROLE_UNKNOWN = "unknown"
    }
}
