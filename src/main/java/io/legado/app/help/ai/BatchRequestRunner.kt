/*
 * Runs one unit-assignment batch request while holding a permit from a shared semaphore. Any error
 * thrown by the request becomes an empty result marked as failed, so one bad batch does not break
 * the other batches awaited next to it.
 */
package io.legado.app.help.ai

import io.legado.app.constant.AppLog
import io.legado.app.data.entities.Book
import io.legado.app.help.readaloud.role.ReadAloudRoleUnit
import io.legado.app.ui.book.read.page.entities.TextChapter
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal class BatchRequestRunner(
    private val semaphore: Semaphore,
    private val batch: AiReadAloudRoleService.UnitAssignmentBatch,
    private val book: Book,
    private val chapter: TextChapter,
    private val paragraphs: List<String>,
    private val allUnits: List<ReadAloudRoleUnit>,
    private val fullChapterMode: Boolean,
    private val prompt: String,
    private val promptCacheKey: String,
    private val attempt: Int,
    private val knownResolutions: List<AiReadAloudRoleService.UnitResolution>,
    private val usageTracker: AiReadAloudRoleService.RoleUsageTracker
) {

    suspend fun run(): AiReadAloudRoleService.UnitAssignmentBatchRunResult {
        // The permit is held for the whole request, so the semaphore's permit count limits how
        // many batches call the service at the same time.
        return semaphore.withPermit {
            // runCatching catches every Throwable, including coroutine cancellation, so a
            // cancelled request also comes back as a failed result rather than being rethrown.
            runCatching {
                // failed = false tells the caller to merge this batch's resolutions and candidates
                // and not to schedule it for a retry.
                AiReadAloudRoleService.UnitAssignmentBatchRunResult(
                    batch = batch,
                    result = AiReadAloudRoleService.requestUnitAssignmentBatch(
                        book, chapter, paragraphs, allUnits, batch, fullChapterMode,
                        prompt, promptCacheKey, attempt, knownResolutions, usageTracker
                    ),
                    failed = false
                )
            }.getOrElse { error ->
                AppLog.putDebug(
                    "多角色分配批次失败，将只重试该批次：batch=${batch.index}",
                    error
                )
                // An empty result marked as failed, so only this batch is retried
                AiReadAloudRoleService.UnitAssignmentBatchRunResult(
                    batch = batch,
                    result = AiReadAloudRoleService.UnitAssignmentResult(emptyList(), emptyList()),
                    failed = true
                )
            }
        }
    }
}
