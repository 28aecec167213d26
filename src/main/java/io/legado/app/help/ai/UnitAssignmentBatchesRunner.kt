/*
 * Starts an async request for every unit-assignment batch in the caller's scope and waits for all
 * of them. It then merges each batch's resolutions and candidates into the map and list the caller
 * owns, and sends a preview after each merge. All the BatchRequestRunners share one semaphore,
 * which limits how many requests run in parallel. The batches whose requests failed are returned
 * so that only those are retried. Because the caller owns the map and list, resolutions from
 * earlier attempts stay in them.
 */
package io.legado.app.help.ai

import io.legado.app.data.entities.Book
import io.legado.app.help.book.characterBookKey
import io.legado.app.help.config.AppConfig
import io.legado.app.help.readaloud.role.ReadAloudRoleUnit
import io.legado.app.ui.book.read.page.entities.TextChapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

internal class UnitAssignmentBatchesRunner(
    private val batches: List<AiReadAloudRoleService.UnitAssignmentBatch>,
    private val fullChapterMode: Boolean,
    private val book: Book,
    private val chapter: TextChapter,
    private val paragraphs: List<String>,
    private val allUnits: List<ReadAloudRoleUnit>,
    private val prompt: String,
    private val promptCacheKey: String,
    private val attempt: Int,
    private val knownResolutions: List<AiReadAloudRoleService.UnitResolution>,
    private val usageTracker: AiReadAloudRoleService.RoleUsageTracker,
    private val candidates: MutableList<AiReadAloudRoleService.CharacterCandidate>,
    private val resolutionMap: MutableMap<String, AiReadAloudRoleService.UnitResolution>,
    private val onPreview: (List<AiReadAloudRolePreviewSegment>, Int, String) -> Unit
) {

    suspend operator fun invoke(scope: CoroutineScope): List<AiReadAloudRoleService.UnitAssignmentBatch> {
        // With no batches there is nothing to run, so onPreview is never called.
        if (batches.isEmpty()) return emptyList()
        // Full-chapter mode allows one request at a time. Otherwise the configured thread count
        // sets the limit: with 3, three batches send requests while the rest wait for a permit.
        val semaphore = Semaphore(
            if (fullChapterMode) 1 else AppConfig.aiReadAloudRoleThreadCount
        )
        val runResults = batches.map { batch ->
            scope.async {
                BatchRequestRunner(
                    semaphore, batch, book, chapter, paragraphs, allUnits, fullChapterMode,
                    prompt, promptCacheKey, attempt, knownResolutions, usageTracker
                ).run()
            }
        }.awaitAll()
        // Merging starts only after awaitAll, and it runs one batch at a time. The shared map and
        // list are therefore never changed from concurrent coroutines.
        runResults.forEach { runResult ->
            val result = runResult.result
            // A later resolution for the same unitId replaces an earlier one, including one
            // carried over from a previous attempt.
            result.resolutions.forEach { resolutionMap[it.unitId] = it }
            candidates += result.candidates
            // The preview is rebuilt from every resolution merged so far, so each callback shows
            // the total progress. A failed batch adds nothing but still triggers a callback.
            val resolvedUnits = AiReadAloudRoleService.applyUnitResolutions(
                allUnits,
                resolutionMap.values.toList()
            )
            val previewSegments = AiReadAloudRoleService.segmentsFromUnits(
                resolvedUnits,
                paragraphs.indices.toSet()
            ).let {
                AiReadAloudRoleService.buildPreviewSegments(
                    book.characterBookKey(), it, paragraphs, "ai_confirm"
                )
            }
            onPreview(
                previewSegments,
                candidates.distinctBy { it.name }.size,
                "ai_confirm"
            )
        }
        return runResults.filter { it.failed }.map { it.batch }
    }
}
