/*
 * Assigns speakers to a chapter's quoted lines and turns them into voiced cues. ensureChapterRoles
 * first tries the stored result, which stays valid only while the chapter text keeps the same
 * hash. Otherwise it splits the paragraphs into units and sends the ones that need AI in batches,
 * each a chatStream call with the recordSpeakers tool. It then adds newly named speakers as book
 * characters and stores the segments. Every stage is published to preview for the panel;
 * applyToPlan later maps the segments onto the speech plan, and updateSegment corrects one segment
 * in place.
 */
package io.legado.app.help.ai

import io.legado.app.data.appDb
import io.legado.app.data.entities.AiReadAloudUsageRecord
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookCharacter
import io.legado.app.help.book.characterBookKey
import io.legado.app.help.config.AppConfig
import io.legado.app.help.readaloud.ReadAloudSpeechPlan
import io.legado.app.help.readaloud.role.ReadAloudRolePreprocessResult
import io.legado.app.help.readaloud.role.ReadAloudRoleUnit
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.ui.book.read.page.entities.TextChapter
import io.legado.app.ui.main.ai.AiChatMessage
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import splitties.init.appCtx
import java.io.File
import java.io.IOException

/**
 * Multi-role read-aloud: a chapter's paragraphs are split into narration and quoted lines, the AI
 * model tells who speaks each line (through its tool call "recordSpeakers"), the result is stored
 * for the chapter, speakers the book doesn't have yet become its characters, and each cue of the
 * speech plan gets the voice of its character. The panel follows the assignment in [preview].
 */
object AiReadAloudRoleService {

    /**
     * One character range of a paragraph, from start to end exclusive, with its role and speaker;
     * confidence stays null when nothing gave one.
     */
    data class Segment(
        val paragraphIndex: Int,
        val start: Int,
        val end: Int,
        val roleType: String,
        val characterName: String,
        val confidence: Double? = null,
    )

    data class CharacterCandidate(val name: String, val gender: String = "")

    /**
     * A speaker given to one unit by its id; an empty name goes with narration or unknown, as
     * roleType says.
     */
    data class UnitResolution(
        val unitId: String,
        val roleType: String,
        val characterName: String,
        val confidence: Double? = null,
    )

    /** Units sent in one request, with the paragraphs [contextStart]..[contextEnd] around them. */
    class UnitAssignmentBatch(
        val index: Int,
        val units: List<ReadAloudRoleUnit>,
        val contextStart: Int,
        val contextEnd: Int,
    )

    /**
     * What one batch request recorded through the tool.
     */
    class UnitAssignmentResult(val resolutions: List<UnitResolution>, val candidates: List<CharacterCandidate>)

    class UnitAssignmentBatchRunResult(val batch: UnitAssignmentBatch, val result: UnitAssignmentResult, val failed: Boolean)

    /**
     * The chunked mode's outcome: aiRequired and fromAi are both true exactly when some units
     * needed AI, and aiSatisfied and complete both mean that no unit still needs it.
     */
    class RequestResult(
        val segments: List<Segment>,
        val candidates: List<CharacterCandidate> = emptyList(),
        val aiRequired: Boolean = false,
        val aiSatisfied: Boolean = true,
        val fromAi: Boolean = false,
        val complete: Boolean = false,
    )

    /** How the role step of a read-aloud start ended: [error] blank when [segments] are to be read. */
    class EnsureResult(val segments: List<Segment>, val error: String = "", val message: String = "")

    /** The panel's view of the assignment of the chapter [chapterIndex]. */
    data class PreviewState(
        val chapterIndex: Int,
        val segments: List<AiReadAloudRolePreviewSegment>,
        val candidateCount: Int,
        val stage: String,
        val error: String = "",
    )

    /** Logs each model request of a chapter's assignment as a usage record. */
    class RoleUsageTracker(private val book: Book, private val chapter: TextChapter, private val cacheKey: String) {
        // One row per attempt, named after its batch and attempt; the model recorded is the
        // current setting at the time of logging.
        fun record(batch: UnitAssignmentBatch, attempt: Int, elapsedMillis: Long, error: String) {
            val model = AppConfig.aiCurrentModelConfig
            appDb.aiReadAloudUsageRecordDao.insert(
                AiReadAloudUsageRecord(
                    type = "role", status = if (error.isBlank()) "success" else "failed",
                    bookUrl = book.bookUrl, bookName = book.name, chapterTitle = chapter.title,
                    chapterIndex = chapter.position, cacheKey = cacheKey,
                    batchName = "batch ${batch.index} attempt $attempt", providerName = model?.providerName.orEmpty(),
                    modelId = model?.model.orEmpty(), elapsedMillis = elapsedMillis, requestCount = 1,
                    summary = "${batch.units.size} units", error = error,
                )
            )
        }
    }

    const val TOOL_NAME = "recordSpeakers"
    /**
     * At most 20 units per batch, 2 paragraphs of context on each side, and a unit at most 3
     * paragraphs after the previous one joins its batch.
     */
    private const val MAX_BATCH_UNITS = 20
    private const val CONTEXT_PARAGRAPHS = 2
    private const val MERGE_GAP_PARAGRAPHS = 3

    /**
     * The system prompt used when the setting is blank; its hash also serves as the prompt cache
     * key.
     */
    val DEFAULT_PROMPT = """
        你是有声书的角色标注助手。下面给出小说的段落（[P段号]）和待标注的对白（[编号] P段号 起-止 原文）。
        根据上下文判断每句对白的说话人，调用工具记录：assignments 每项含 unitId、speaker（旁白填“旁白”）、confidence（0-1）；
        说话人不在已知角色里时，把他写进 newCharacters（name、gender）。无法判断的对白不要记录。
    """.trimIndent()

    /**
     * JSON schema of the recordSpeakers arguments; only assignments is required.
     */
    private val toolParameters = """{"type":"object","properties":{
        "assignments":{"type":"array","items":{"type":"object","properties":{"unitId":{"type":"string"},"speaker":{"type":"string"},"confidence":{"type":"number"}},"required":["unitId","speaker"]}},
        "newCharacters":{"type":"array","items":{"type":"object","properties":{"name":{"type":"string"},"gender":{"type":"string"}},"required":["name"]}}
        },"required":["assignments"]}"""

    /**
     * The SupervisorJob lets avatar jobs run on after the read-aloud start and keeps one failing
     * job from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _preview = MutableStateFlow<PreviewState?>(null)
    val preview: StateFlow<PreviewState?> get() = _preview

    /**
     * The speakers of [chapter]: the stored ones, else those the AI assigns now (stored, with the
     * new characters added to the book). An error (no model, a failed request) blocks the start.
     */
    suspend fun ensureChapterRoles(book: Book, chapter: TextChapter): EnsureResult = withContext(Dispatchers.IO) {
        val bookKey = book.characterBookKey()
        val paragraphs = chapter.paragraphs
        // A stored result matching the current text is used as it is, with no model needed.
        loadStored(bookKey, chapter)?.let {
            _preview.value = PreviewState(chapter.position, buildPreviewSegments(bookKey, it, paragraphs, "done"), 0, "done")
            return@withContext EnsureResult(it)
        }
        val preprocess = ReadAloudRolePreprocessResult.build(paragraphs)
        val prompt = AppConfig.aiReadAloudMultiRolePrompt.ifBlank { DEFAULT_PROMPT }
        // The panel shows the rule stage with no segments until the batches report.
        _preview.value = PreviewState(chapter.position, emptyList(), 0, "rule")
        try {
            // Only a chapter with units that need AI requires a model; chapters the rules settle
            // go through without one.
            if (preprocess.units.any { it.needsAi } && AppConfig.aiCurrentModelConfig == null) throw IOException("请先添加模型")
            // The preview callback turns a null stage into an empty string, and the store file's
            // name goes into each usage record as its cache key.
            val result = requestBatchedUnitAssignments(
                paragraphs, preprocess,
                { segments, count, stage -> _preview.value = PreviewState(chapter.position, segments, count, stage.orEmpty()) },
                book, false, CONTEXT_PARAGRAPHS, MERGE_GAP_PARAGRAPHS, chapter, prompt,
                prompt.hashCode().toString(), RoleUsageTracker(book, chapter, storeFile(bookKey, chapter).name),
            )
            // Candidates come first, so their gender wins over the blank one of a segment speaker
            // with the same name.
            val newIds = addCharacters(bookKey, result.candidates.map { it.name to it.gender } +
                result.segments.map { it.characterName to "" })
            // Avatars are made only for characters created just now, in the background so the
            // start doesn't wait for them.
            if (newIds.isNotEmpty() && AppConfig.aiReadAloudAutoCreateAvatar) {
                scope.launch { queueAutoCharacterAvatars(newIds, book.bookUrl, bookKey) }
            }
            // Stored with the hash of the chapter text, so a changed chapter is assigned anew.
            store(bookKey, chapter, result.segments)
            _preview.value = PreviewState(
                chapter.position, buildPreviewSegments(bookKey, result.segments, paragraphs, "done"), result.candidates.size, "done",
            )
            EnsureResult(result.segments, message = "角色分配完成")
        } catch (e: Exception) {
            // Cancellation passes through; any other failure becomes an error result and an error
            // preview, with no segments to read.
            if (e is kotlinx.coroutines.CancellationException) throw e
            val error = "多角色分配失败：${e.localizedMessage ?: e}"
            _preview.value = PreviewState(chapter.position, emptyList(), 0, "error", error)
            EnsureResult(emptyList(), error)
        }
    }

    /** The stored assignment of [chapter] is dropped, so the next start asks the AI again. */
    fun clearChapter(book: Book, chapter: TextChapter) {
        // Only this chapter's file goes; the book's characters stay.
        storeFile(book.characterBookKey(), chapter).delete()
        _preview.value = null
    }

    fun dismissPreview() {
        _preview.value = null
    }

    /** The user gave [segment] to another speaker: the stored assignment and the preview change. */
    suspend fun updateSegment(
        book: Book, chapter: TextChapter, segment: AiReadAloudRolePreviewSegment, roleType: String, characterName: String,
    ) = withContext(Dispatchers.IO) {
        val bookKey = book.characterBookKey()
        // Without a stored assignment there is nothing to edit, and the preview is left as it is.
        val segments = (loadStored(bookKey, chapter) ?: return@withContext).map {
            // Segments are matched by paragraph and exact range; a manual choice gets confidence
            // 1.0.
            if (it.paragraphIndex == segment.paragraphIndex && it.start == segment.start && it.end == segment.end) {
                it.copy(roleType = roleType, characterName = characterName, confidence = 1.0)
            } else it
        }
        store(bookKey, chapter, segments)
        _preview.value = PreviewState(chapter.position, buildPreviewSegments(bookKey, segments, chapter.paragraphs, "done"), 0, "done")
    }

    /**
     * The plan with each paragraph's cue split into its segments, each cue with the voice of its
     * character (none: the chosen engine's); the title stays as it is.
     */
    fun applyToPlan(plan: ReadAloudSpeechPlan, book: Book, chapter: TextChapter, segments: List<Segment>): ReadAloudSpeechPlan {
        // Speakers are looked up by name; with duplicate names the last character listed wins.
        val characters = appDb.bookCharacterDao.characters(book.characterBookKey()).associateBy { it.name }
        val byParagraph = segments.groupBy { it.paragraphIndex }
        val cues = arrayListOf<ReadAloudSpeechPlan.Cue>()
        plan.cues.forEach { cue ->
            val segs = byParagraph[cue.paragraphIndex]
            // Cues with a negative paragraph index, and paragraphs without segments, keep their
            // text but are renumbered.
            if (cue.paragraphIndex < 0 || segs.isNullOrEmpty()) {
                cues.add(ReadAloudSpeechPlan.Cue(cues.size, cue.text, cue.chapterPosition, cue.paragraphIndex))
                return@forEach
            }
            // The text comes from the chapter's paragraph, not from the cue, because segment
            // offsets index the paragraph.
            val paragraph = chapter.paragraphs[cue.paragraphIndex]
            segs.forEach { seg ->
                val text = paragraph.substring(seg.start.coerceAtMost(paragraph.length), seg.end.coerceAtMost(paragraph.length)).trim()
                // Ranges are clamped to the paragraph length and trimmed; a range that leaves
                // nothing produces no cue.
                if (text.isEmpty()) return@forEach
                // A character without a route, or with one that doesn't parse, leaves the route
                // null and so the engine's own voice.
                val route = characters[seg.characterName]?.speechRouteJson?.takeIf { it.isNotBlank() }
                    ?.let { GSON.fromJsonObject<SpeechRoute>(it).getOrNull() }
                // Each new cue is numbered by its place in the new list, and its chapter position
                // is the paragraph cue's plus the segment start: a cue at 100 and a segment
                // starting at 12 give 112.
                cues.add(
                    ReadAloudSpeechPlan.Cue(
                        cues.size, text, cue.chapterPosition + seg.start, cue.paragraphIndex, seg.characterName, route,
                    )
                )
            }
        }
        return ReadAloudSpeechPlan(cues)
    }

    fun applyUnitResolutions(units: List<ReadAloudRoleUnit>, resolutions: List<UnitResolution>): List<ReadAloudRoleUnit> {
        // When resolutions repeat a unit id, the last one wins.
        val byId = resolutions.associateBy { it.unitId }
        return units.map { unit ->
            byId[unit.id]?.let {
                // A resolved unit no longer needs AI, which is what lets segmentsFromUnits include
                // it.
                unit.copy(roleType = it.roleType, characterName = it.characterName, needsAi = false, confidence = it.confidence)
            } ?: unit
        }
    }

    /** The segments of the units in the paragraphs [indices] whose speaker is settled, in reading order. */
    fun segmentsFromUnits(units: List<ReadAloudRoleUnit>, indices: Set<Int>): List<Segment> =
        units.filter { !it.needsAi && it.paragraphIndex in indices }
            .map { Segment(it.paragraphIndex, it.start, it.end, it.roleType, it.characterName, it.confidence) }
            .sortedWith(SegmentThenByEndComparator(SegmentThenByStartComparator(SegmentParagraphIndexComparator())))

    fun buildPreviewSegments(
        bookKey: String,
        segs: List<Segment>,
        paragraphs: List<String>,
        stage: String,
        paragraphOffset: Int = 0,
    ): List<AiReadAloudRolePreviewSegment> {
        // Speakers the book has no character for show id 0.
        val ids = appDb.bookCharacterDao.characters(bookKey).associate { it.name to it.id }
        return segs.mapNotNull { seg ->
            val paragraph = paragraphs.getOrNull(seg.paragraphIndex) ?: return@mapNotNull null
            AiReadAloudRolePreviewSegment(
                seg.paragraphIndex + paragraphOffset, seg.start, seg.end,
                paragraph.substring(seg.start.coerceAtMost(paragraph.length), seg.end.coerceAtMost(paragraph.length)).trim(),
                seg.roleType, seg.characterName, ids[seg.characterName] ?: 0L, stage,
            )
        }
    }

    /** The tool call's assignments of the units asked for; "旁白" or no speaker is narration. */
    fun parseUnitResolutions(json: JSONObject, requestedIds: Set<String>): List<UnitResolution> {
        val array = json.optJSONArray("assignments") ?: return emptyList()
        return (0 until array.length()).mapNotNull { i ->
            val item = array.optJSONObject(i) ?: return@mapNotNull null
            val id = item.optString("unitId").trim()
            // Ids the batch didn't ask for are ignored, so the model can't change other units.
            if (id !in requestedIds) return@mapNotNull null
            // A missing speaker and the narrator word both give narration with an empty name.
            val speaker = item.optString("speaker").trim().takeUnless { it == "旁白" }.orEmpty()
            // optDouble yields NaN when confidence is missing or not a number, and that is kept as
            // null.
            UnitResolution(
                id,
                if (speaker.isEmpty()) ReadAloudRoleUnit.ROLE_NARRATION else ReadAloudRoleUnit.ROLE_DIALOGUE,
                speaker,
                item.optDouble("confidence").takeUnless { it.isNaN() },
            )
        }
    }

    fun parseCandidates(json: JSONObject): List<CharacterCandidate> {
        val array = json.optJSONArray("newCharacters") ?: return emptyList()
        return (0 until array.length()).mapNotNull { i ->
            val item = array.optJSONObject(i) ?: return@mapNotNull null
            // Blank names and the narrator word don't become characters.
            item.optString("name").trim().takeIf { it.isNotEmpty() && it != "旁白" }
                ?.let { CharacterCandidate(it, BookCharacter.normalizeGender(item.optString("gender"))) }
        }
    }

    /** One request of a batch: the model records the speakers through the tool; a failure throws. */
    suspend fun requestUnitAssignmentBatch(
        book: Book,
        chapter: TextChapter,
        paragraphs: List<String>,
        allUnits: List<ReadAloudRoleUnit>,
        batch: UnitAssignmentBatch,
        fullChapterMode: Boolean,
        prompt: String,
        promptCacheKey: String,
        attempt: Int,
        knownResolutions: List<UnitResolution>,
        usageTracker: RoleUsageTracker,
    ): UnitAssignmentResult {
        val model = AppConfig.aiCurrentModelConfig ?: throw IOException("请先添加模型")
        val resolutions = mutableListOf<UnitResolution>()
        val candidates = mutableListOf<CharacterCandidate>()
        // The handler fills resolutions and candidates while chatStream runs, so both are complete
        // once it returns.
        val handler = UnitAssignmentToolHandler(batch.units.map { it.id }.toSet(), resolutions, candidates)
        val tool = AiToolRegistry.Tool(
            AiToolRegistry.ToolMeta(TOOL_NAME, "记录说话人", "朗读", "记录对白的说话人和新角色", toolParameters)
        ) { handler(it) }
        // Names the book already has go into the prompt, so the model can reuse them instead of
        // proposing them as new.
        val known = appDb.bookCharacterDao.characters(book.characterBookKey()).map { it.name }
        val batchIds = batch.units.map { it.id }.toSet()
        val text = buildString {
            append("书名：").append(book.name).append("\n章节：").append(chapter.title).append('\n')
            append("已知角色：").append(known.joinToString("、").ifEmpty { "无" }).append("\n\n")
            // Context paragraphs are listed by chapter index, matching the P indexes given for the
            // units.
            for (i in batch.contextStart..batch.contextEnd) append("[P").append(i).append("] ").append(paragraphs[i]).append('\n')
            // Speakers already settled outside this batch are shown as confirmed; entries whose
            // unit isn't in allUnits are skipped.
            knownResolutions.filter { it.characterName.isNotEmpty() && it.unitId !in batchIds }.takeIf { it.isNotEmpty() }?.let { list ->
                val units = allUnits.associateBy { it.id }
                append("\n已确认：\n")
                list.forEach { r -> units[r.unitId]?.let { append("[").append(it.id).append("] ").append(r.characterName).append('\n') } }
            }
            append("\n待标注：\n")
            batch.units.forEach { append("[").append(it.id).append("] P").append(it.paragraphIndex).append(' ')
                .append(it.start).append('-').append(it.end).append(' ').append(it.text).append('\n') }
        }
        // The elapsed time covers the whole chatStream call, tool rounds included.
        val started = System.currentTimeMillis()
        try {
            AiChatService.chatStream(
                listOf(AiChatMessage("system", prompt), AiChatMessage("user", text)),
                tools = listOf(tool), providerOverride = model,
            )
        } catch (e: Exception) {
            // A failure is logged with its message and rethrown, leaving retries to the caller.
            usageTracker.record(batch, attempt, System.currentTimeMillis() - started, e.localizedMessage ?: e.toString())
            throw e
        }
        usageTracker.record(batch, attempt, System.currentTimeMillis() - started, "")
        return UnitAssignmentResult(resolutions, candidates)
    }

    /** Runs [batches] (in parallel, bounded); returns the batches that failed. */
    suspend fun requestUnitAssignmentBatches(
        book: Book,
        textChapter: TextChapter,
        paragraphs: List<String>,
        units: List<ReadAloudRoleUnit>,
        batches: List<UnitAssignmentBatch>,
        fullChapterMode: Boolean,
        prompt: String,
        promptCacheKey: String,
        attemptIndex: Int,
        previousResolutions: List<UnitResolution>,
        candidateSet: MutableList<CharacterCandidate>,
        unitResolutions: MutableMap<String, UnitResolution>,
        usageTracker: RoleUsageTracker,
        onPreview: (List<AiReadAloudRolePreviewSegment>, Int, String?) -> Unit,
    ): List<UnitAssignmentBatch> = coroutineScope {
        // Runs inside this coroutineScope, so cancelling the caller cancels anything launched in
        // it, and the call returns only after all of that has finished.
        UnitAssignmentBatchesRunner(
            batches, fullChapterMode, book, textChapter, paragraphs, units, prompt, promptCacheKey, attemptIndex,
            previousResolutions, usageTracker, candidateSet, unitResolutions, onPreview,
        )(this)
    }

    /** Units close together (at most [mergeGapParagraphs] paragraphs apart) share a batch. */
    fun buildUnitAssignmentBatches(
        units: List<ReadAloudRoleUnit>,
        paragraphs: List<String>,
        fullChapterMode: Boolean,
        contextParagraphs: Int,
        mergeGapParagraphs: Int,
    ): List<UnitAssignmentBatch> {
        if (units.isEmpty()) return emptyList()
        // Full-chapter mode sends every unit in one batch with the whole chapter as context,
        // without the MAX_BATCH_UNITS limit.
        if (fullChapterMode) return listOf(UnitAssignmentBatch(0, units, 0, paragraphs.lastIndex))
        val groups = mutableListOf<MutableList<ReadAloudRoleUnit>>()
        // Each unit is compared with the last unit of the current group: with a gap of 3, units in
        // paragraphs 3, 5, 9 and 20 form batches {3, 5}, {9} and {20}, since 9 is 4 past 5; a
        // group also closes at MAX_BATCH_UNITS.
        units.sortedWith(ThenByFirstStartComparator(ParagraphIndexComparator())).forEach { unit ->
            val last = groups.lastOrNull()
            if (last != null && last.size < MAX_BATCH_UNITS && unit.paragraphIndex - last.last().paragraphIndex <= mergeGapParagraphs) {
                last.add(unit)
            } else {
                groups.add(mutableListOf(unit))
            }
        }
        // Context widens each batch by contextParagraphs on both sides, clamped to the chapter:
        // with 2, the batch {3, 5} sends paragraphs 1 to 7.
        return groups.mapIndexed { i, group ->
            UnitAssignmentBatch(
                i, group,
                (group.first().paragraphIndex - contextParagraphs).coerceAtLeast(0),
                (group.last().paragraphIndex + contextParagraphs).coerceAtMost(paragraphs.lastIndex),
            )
        }
    }

    /**
     * A unit counts as unresolved until some resolution names its id.
     */
    fun unresolvedUnits(units: List<ReadAloudRoleUnit>, resolutions: Map<String, UnitResolution>): List<ReadAloudRoleUnit> =
        units.filter { it.id !in resolutions }

    /** The retry sees twice the context and two paragraphs more; the full chapter has no more to see. */
    fun expandedRetryContextParagraphs(contextParagraphs: Int, fullChapterMode: Boolean): Int =
        if (fullChapterMode) contextParagraphs else contextParagraphs * 2 + 2

    /** A line nobody could place: read by the narrator's voice. */
    fun unknownFinalResolution(unit: ReadAloudRoleUnit): UnitResolution =
        UnitResolution(unit.id, ReadAloudRoleUnit.ROLE_UNKNOWN, "", 0.0)

    /**
     * The chunked mode: the speakers of the paragraphs [targetIndices] (of the chapter's [total]),
     * asked with the paragraphs [ctxParagraphs] that start at [offset] as their context.
     */
    suspend fun requestSegments(
        book: Book,
        chapter: TextChapter,
        ctxParagraphs: List<String>,
        targetIndices: List<Int>,
        chunkPrompt: String,
        prompt: String,
        offset: Int,
        total: Int,
        stagePrefix: String,
        onPreview: (List<AiReadAloudRolePreviewSegment>, Int, String) -> Unit,
    ): RequestResult {
        // Target indexes are chapter indexes; subtracting offset makes them indexes into
        // ctxParagraphs.
        val targets = targetIndices.map { it - offset }.toSet()
        // Units are built from the whole slice but kept only for target paragraphs, so context
        // paragraphs are never assigned here.
        val units = ReadAloudRolePreprocessResult.build(ctxParagraphs).units.filter { it.paragraphIndex in targets }
        val pending = units.filter { it.needsAi }
        var resolved = units
        var candidates = emptyList<CharacterCandidate>()
        if (pending.isNotEmpty()) {
            // All pending units go in one batch, with the whole slice as context.
            val batch = UnitAssignmentBatch(0, pending, 0, ctxParagraphs.lastIndex)
            // The chunk prompt and the chapter's paragraph count are appended to the prompt;
            // stagePrefix serves as the usage record's cache key.
            val result = requestUnitAssignmentBatch(
                book, chapter, ctxParagraphs, units, batch, false, "$prompt\n$chunkPrompt（共 $total 段）",
                prompt.hashCode().toString(), 0, emptyList(), RoleUsageTracker(book, chapter, stagePrefix),
            )
            resolved = applyUnitResolutions(units, result.resolutions)
            candidates = result.candidates
            onPreview(buildPreviewSegments(book.characterBookKey(), segmentsFromUnits(resolved, targets), ctxParagraphs, "${stagePrefix}ai_confirm", offset), candidates.size, "${stagePrefix}ai_confirm")
        }
        // Segments are shifted back to chapter paragraph indexes; units the model left open are
        // not among them.
        val segments = segmentsFromUnits(resolved, targets).map { it.copy(paragraphIndex = it.paragraphIndex + offset) }
        return RequestResult(
            segments, candidates, aiRequired = pending.isNotEmpty(), aiSatisfied = resolved.none { it.needsAi },
            fromAi = pending.isNotEmpty(), complete = resolved.none { it.needsAi },
        )
    }

    /** The prompt for an avatar of a character that the assignment created. */
    fun buildAutoCharacterAvatarPrompt(character: BookCharacter): String = buildString {
        // Only the fields the character has filled in are added.
        append("小说角色头像，半身像，简洁背景。角色：").append(character.displayName())
        character.gender.takeIf { it.isNotBlank() }?.let { append("，性别：").append(it) }
        character.identity.takeIf { it.isNotBlank() }?.let { append("，身份：").append(it) }
        character.appearance.takeIf { it.isNotBlank() }?.let { append("，外貌：").append(it) }
        character.personality.takeIf { it.isNotBlank() }?.let { append("，性格：").append(it) }
    }

    /** Adds the named speakers the book lacks as its characters; their ids. */
    private fun addCharacters(bookKey: String, speakers: List<Pair<String, String>>): List<Long> {
        val dao = appDb.bookCharacterDao
        val now = System.currentTimeMillis()
        // Blank names are skipped, a repeated name is handled once with the gender of its first
        // entry, and existing characters are left alone.
        return speakers.filter { it.first.isNotBlank() }.distinctBy { it.first }.mapNotNull { (name, gender) ->
            if (dao.getCharacter(bookKey, name) != null) return@mapNotNull null
            // Each new character goes after the book's current last one; maxCharacterOrder is read
            // again before each insert, so one call gives consecutive orders.
            dao.insertCharacter(
                BookCharacter(
                    bookUrl = bookKey, name = name, gender = gender,
                    sortOrder = (dao.maxCharacterOrder(bookKey) ?: 0) + 1, createdAt = now, updatedAt = now,
                )
            )
        }
    }

    /**
     * textHash is the hash of the chapter text at store time.
     */
    private class Stored(val textHash: Int, val segments: List<Segment>)

    /**
     * One file per hash of the book key and chapter position.
     */
    private fun storeFile(bookKey: String, chapter: TextChapter): File =
        File(appCtx.filesDir, "aiReadAloudRoles/${bookKey.hashCode().toUInt()}-${chapter.position}.json")

    private fun loadStored(bookKey: String, chapter: TextChapter): List<Segment>? {
        val file = storeFile(bookKey, chapter)
        if (!file.isFile) return null
        val stored = GSON.fromJsonObject<Stored>(file.readText()).getOrNull() ?: return null
        /**
         * A stored result for a chapter whose text has changed since is ignored.
         */
        return stored.segments.takeIf { stored.textHash == chapter.text.hashCode() }
    }

    private fun store(bookKey: String, chapter: TextChapter, segments: List<Segment>) {
        val file = storeFile(bookKey, chapter)
        file.parentFile?.mkdirs()
        file.writeText(GSON.toJson(Stored(chapter.text.hashCode(), segments)))
    }
}
