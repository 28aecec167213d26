/*
 * Assigns speakers to a chapter's read-aloud units in batches. It first previews the segments the
 * rules already produced. It then sends the units flagged needsAi through
 * requestUnitAssignmentBatches, followed by one retry with wider context. The mutable
 * unitResolutions map and candidateSet are passed into both rounds, so the retry sees earlier
 * answers. Units that are still open get an unknown resolution before every unit is turned back
 * into segments.
 */
package io.legado.app.help.ai

import io.legado.app.data.entities.Book
import io.legado.app.help.book.characterBookKey
import io.legado.app.help.readaloud.role.ReadAloudRolePreprocessResult
import io.legado.app.help.readaloud.role.ReadAloudRoleUnit
import io.legado.app.ui.book.read.page.entities.TextChapter

internal suspend fun AiReadAloudRoleService.requestBatchedUnitAssignments(
    paragraphs: List<String>,
    preprocess: ReadAloudRolePreprocessResult,
    onPreview: (List<AiReadAloudRolePreviewSegment>, Int, String?) -> Unit,
    book: Book,
    fullChapterMode: Boolean,
    contextParagraphs: Int,
    mergeGapParagraphs: Int,
    textChapter: TextChapter,
    prompt: String,
    promptCacheKey: String,
    usageTracker: AiReadAloudRoleService.RoleUsageTracker,
): AiReadAloudRoleService.RequestResult {
    // These are the valid paragraph indices (for five paragraphs, 0 to 4), and they are given to
    // segmentsFromUnits both for the rule segments and for the final segments.
    val paragraphIndices = paragraphs.indices.toSet()
    val initialSegments = segmentsFromUnits(preprocess.units, paragraphIndices)
    // The preview is skipped when the rules produced no segments; it is sent with the Int argument
    // 0 and the tag "rule".
    if (initialSegments.isNotEmpty()) {
        onPreview(
            buildPreviewSegments(book.characterBookKey(), initialSegments, paragraphs, "rule"),
            0,
            "rule",
        )
    }
    val unitsNeedingAi = preprocess.units.filter { it.needsAi }
    // With no unit needing AI, the rule segments are the final result and no request is made.
    if (unitsNeedingAi.isEmpty()) {
        return AiReadAloudRoleService.RequestResult(
            segments = initialSegments,
            fromAi = false,
            complete = true,
        )
    }
    val unitResolutions = linkedMapOf<String, AiReadAloudRoleService.UnitResolution>()
    val candidateSet = mutableListOf<AiReadAloudRoleService.CharacterCandidate>()
    val initialBatches = buildUnitAssignmentBatches(
        units = unitsNeedingAi,
        paragraphs = paragraphs,
        fullChapterMode = fullChapterMode,
        contextParagraphs = contextParagraphs,
        mergeGapParagraphs = mergeGapParagraphs,
    )
    // The first round runs with attemptIndex 0 and no previous resolutions; the batches it returns
    // are queued again in the retry.
    var currentBatches = requestUnitAssignmentBatches(
        book = book,
        textChapter = textChapter,
        paragraphs = paragraphs,
        units = preprocess.units,
        batches = initialBatches,
        fullChapterMode = fullChapterMode,
        prompt = prompt,
        promptCacheKey = promptCacheKey,
        attemptIndex = 0,
        previousResolutions = emptyList(),
        candidateSet = candidateSet,
        unitResolutions = unitResolutions,
        usageTracker = usageTracker,
        onPreview = onPreview,
    )
    // One repair pass with wider context for units still unresolved or in the last batches
    for (attemptIndex in 0 until 1) {
        val unresolved = unresolvedUnits(unitsNeedingAi, unitResolutions)
        // Joins the unresolved units with the returned batch units, keeps one unit per id, and
        // orders them by paragraph and then by start.
        val pendingUnits = (unresolved + currentBatches.flatMap { it.units })
            .distinctBy { it.id }
            .sortedWith(compareBy<ReadAloudRoleUnit> { it.paragraphIndex }.thenBy { it.start })
        // Because the loop runs once, continue simply skips the retry when nothing is pending.
        if (pendingUnits.isEmpty()) continue
        val retryContextParagraphs = expandedRetryContextParagraphs(contextParagraphs, fullChapterMode)
        val retryBatches = buildUnitAssignmentBatches(
            units = pendingUnits,
            paragraphs = paragraphs,
            fullChapterMode = fullChapterMode,
            contextParagraphs = retryContextParagraphs,
            mergeGapParagraphs = mergeGapParagraphs,
        )
        // The retry runs with attemptIndex 1 and passes all resolutions gathered so far as
        // previousResolutions.
        currentBatches = requestUnitAssignmentBatches(
            book = book,
            textChapter = textChapter,
            paragraphs = paragraphs,
            units = preprocess.units,
            batches = retryBatches,
            fullChapterMode = fullChapterMode,
            prompt = prompt,
            promptCacheKey = promptCacheKey,
            attemptIndex = attemptIndex + 1,
            previousResolutions = unitResolutions.values.toList(),
            candidateSet = candidateSet,
            unitResolutions = unitResolutions,
            usageTracker = usageTracker,
            onPreview = onPreview,
        )
    }
    val finalUnresolved = unresolvedUnits(unitsNeedingAi, unitResolutions)
    // Gives every unit that is still unresolved an unknown resolution, so each AI unit has an
    // entry before the resolutions are applied.
    finalUnresolved.map { unknownFinalResolution(it) }.forEach { resolution ->
        unitResolutions[resolution.unitId] = resolution
    }
    // Receives the full unit list, not only the AI units, so the segments are rebuilt from rule
    // and AI units together.
    val aiUnits = applyUnitResolutions(preprocess.units, unitResolutions.values.toList())
    val aiSegments = segmentsFromUnits(aiUnits, paragraphIndices)
    // Candidates are deduplicated by name; complete stays true even when some units fell back to
    // unknown.
    return AiReadAloudRoleService.RequestResult(
        segments = aiSegments,
        candidates = candidateSet.distinctBy { it.name },
        fromAi = true,
        complete = true,
    )
}
