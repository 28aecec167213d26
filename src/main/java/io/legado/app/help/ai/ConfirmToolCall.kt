/*
 * Records one AI tool call into resolution and candidate lists shared across calls, then rebuilds
 * the preview from everything gathered so far. Accumulated resolutions are applied to the target
 * units, turned into segments limited to targetSet and formatted for display. The JSON reply
 * counts only this call's additions.
 */
package io.legado.app.help.ai

import io.legado.app.data.entities.Book
import io.legado.app.help.book.characterBookKey
import io.legado.app.help.readaloud.role.ReadAloudRoleUnit
import org.json.JSONObject

private suspend fun confirmToolCall(
    call: JSONObject,
    requestedUnitIds: Set<String>,
    collectedResolutions: MutableList<AiReadAloudRoleService.UnitResolution>,
    collectedCandidates: MutableList<AiReadAloudRoleService.CharacterCandidate>,
    targetUnits: List<ReadAloudRoleUnit>,
    targetSet: Set<Int>,
    onPreview: (List<AiReadAloudRolePreviewSegment>, Int, String) -> Unit,
    book: Book,
    paragraphs: List<String>,
    paragraphOffset: Int
): String {
    val resolutions = AiReadAloudRoleService.parseUnitResolutions(call, requestedUnitIds)
    val candidates = AiReadAloudRoleService.parseCandidates(call)
    collectedResolutions.addAll(resolutions)
    collectedCandidates.addAll(candidates)

    // Applies the whole accumulated list rather than just this call's resolutions, so each preview
    // reflects every call made so far.
    val previewUnits = AiReadAloudRoleService.applyUnitResolutions(targetUnits, collectedResolutions)
    val previewSegments = AiReadAloudRoleService.segmentsFromUnits(previewUnits, targetSet)
    val displaySegments = AiReadAloudRoleService.buildPreviewSegments(
        book.characterBookKey(),
        previewSegments,
        paragraphs,
        "ai_confirm",
        paragraphOffset
    )
    // Candidates sharing a name count once, so two calls naming the same character report 1.
    onPreview(displaySegments, collectedCandidates.distinctBy { it.name }.size, "ai_confirm")

    return JSONObject().apply {
        put("ok", true)
        put("recorded", resolutions.size)
        put("newCharacters", candidates.size)
    }.toString()
}
