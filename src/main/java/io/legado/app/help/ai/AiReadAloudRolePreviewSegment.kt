package io.legado.app.help.ai

/**
 * A segment as the read-aloud panel previews it: its text in the chapter's paragraph
 * [paragraphIndex] ([start]..[end]), who speaks it ([characterId] 0 when the book has no such
 * character) and the step of the assignment that gave it ([stage]: "rule", "ai_confirm", "done").
 */
data class AiReadAloudRolePreviewSegment(
    val paragraphIndex: Int,
    val start: Int,
    val end: Int,
    val text: String,
    val roleType: String,
    val characterName: String,
    val characterId: Long,
    val stage: String,
)
