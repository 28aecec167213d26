/*
 * Splits the paragraph indices into groups of 12 and runs one AI request per group concurrently,
 * each group seeing its own paragraphs plus contextParagraphs neighbours on either side. The
 * semaphore caps how many requests run at once, and every request reports previews through the
 * shared onPreview. The results are merged into one RequestResult once all requests finish.
 */
package io.legado.app.help.ai

import io.legado.app.data.entities.Book
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.book.read.page.entities.TextChapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/**
 * 分片请求 AI 角色标注。
 * 将段落每 12 段切分成一块，每块带上下文，多块并发请求，
 * 最后合并去重结果。
 */
private suspend fun CoroutineScope.requestChunkedSegments(
    paragraphs: List<String>,
    contextParagraphs: Int,
    book: Book,
    textChapter: TextChapter,
    prompt: String,
    stagePrefix: String,
    onPreview: (List<AiReadAloudRolePreviewSegment>, Int, String) -> Unit
): AiReadAloudRoleService.RequestResult {
    val threadCount = AppConfig.aiReadAloudRoleThreadCount
    // kotlinx Semaphore rejects fewer than one permit, so the configured thread count must be at
    // least 1.
    val semaphore = Semaphore(threadCount)
    // Empty paragraphs give no chunks, so nothing is requested and an empty result is returned.
    val chunks = paragraphs.indices.chunked(12)

    val deferred = chunks.map { targetIndices ->
        async {
            semaphore.acquire()
            try {
                // With 30 paragraphs, contextParagraphs 3 and chunk 12..23, the window is 9..26,
                // clamped at 0 and lastIndex near the edges.
                val start = (targetIndices.first() - contextParagraphs).coerceAtLeast(0)
                val end = (targetIndices.last() + contextParagraphs).coerceAtMost(paragraphs.lastIndex)
                val chunkContext = paragraphs.subList(start, end + 1)
                val chunkPrompt = buildString {
                    append("分线程上下文模式，当前任务只记录目标段落 ")
                    // One-based numbering, so chunk 12..23 is described as paragraphs 13-24.
                    append(targetIndices.first() + 1)
                    append("-")
                    append(targetIndices.last() + 1)
                }
                AiReadAloudRoleService.requestSegments(
                    book,
                    textChapter,
                    chunkContext,
                    targetIndices,
                    chunkPrompt,
                    prompt,
                    start,
                    paragraphs.size,
                    stagePrefix,
                    onPreview
                )
            } finally {
                // Releasing in finally frees the permit even when a request throws or is
                // cancelled.
                semaphore.release()
            }
        }
    }
    val results = deferred.awaitAll()
    // Identical segments from several chunks collapse to one, then sort by paragraph, start and
    // end.
    val segments = results.flatMap { it.segments }
        .distinctBy { "${it.paragraphIndex}:${it.start}:${it.end}:${it.roleType}:${it.characterName}" }
        .sortedWith(
            compareBy<AiReadAloudRoleService.Segment> { it.paragraphIndex }
                .thenBy { it.start }
                .thenBy { it.end }
        )
    val candidates = results.flatMap { it.candidates }.distinctBy { it.name }
    // True if any chunk needed AI; aiSatisfied needs every chunk satisfied, and with no chunks it
    // is true.
    val aiRequired = results.any { it.aiRequired }
    val aiSatisfied = results.all { it.aiSatisfied }
    return AiReadAloudRoleService.RequestResult(
        segments,
        candidates,
        aiRequired = aiRequired,
        aiSatisfied = aiSatisfied
    )
}
