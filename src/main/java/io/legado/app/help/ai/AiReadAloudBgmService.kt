package io.legado.app.help.ai

import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.ReadAloudBgmTrack
import io.legado.app.help.book.characterBookKey
import io.legado.app.help.config.AppConfig
import io.legado.app.help.readaloud.ReadAloudSpeechPlan
import io.legado.app.ui.book.read.page.entities.TextChapter
import io.legado.app.ui.main.ai.AiChatMessage
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject
import splitties.init.appCtx
import java.io.File
import java.io.IOException

/**
 * AI background music for read-aloud: the model is shown the background-music library (each track
 * with its tags) and a chapter's cues, and tells through its tool call "assignBgm" from which cue
 * each track plays; the assignment is stored for the chapter and published in [assignments], and
 * read-aloud plays under each cue the track assigned to it.
 */
object AiReadAloudBgmService {

    /** From the cue [cueIndex] on, the track [trackId] plays, until the next assignment. */
    data class Assignment(val cueIndex: Int, val trackId: Long)

    /** The music of the chapter [chapterIndex] of the book [bookUrl], by the cue indexes of its plan. */
    class ChapterAssignments(
        val bookUrl: String,
        val chapterIndex: Int,
        val assignments: List<Assignment>,
        private val tracks: List<ReadAloudBgmTrack>,
    ) {
        /** The track that plays under the cue [cueIndex]: the last one assigned at or before it. */
        fun trackAt(cueIndex: Int): ReadAloudBgmTrack? =
            assignments.lastOrNull { it.cueIndex <= cueIndex }?.let { a -> tracks.firstOrNull { it.id == a.trackId } }
    }

    const val TOOL_NAME = "assignBgm"
    private const val ASSET_TYPE = "bgm"

    val DEFAULT_PROMPT = """
        你是有声书的配乐助手。下面给出背景音乐库（[T编号] 文件名 标签：…）和本章的朗读段落（[C序号] 原文）。
        按情节和氛围为段落选择背景音乐，调用工具记录：assignments 每项含 cueIndex（从该段开始播放）和 trackId（音乐编号），
        一首音乐一直播放到下一项开始。没有合适的音乐时不要记录。
    """.trimIndent()

    private val toolParameters = """{"type":"object","properties":{
        "assignments":{"type":"array","items":{"type":"object","properties":{"cueIndex":{"type":"integer"},"trackId":{"type":"integer"}},"required":["cueIndex","trackId"]}}
        },"required":["assignments"]}"""

    private val _assignments = MutableStateFlow<ChapterAssignments?>(null)
    val assignments: StateFlow<ChapterAssignments?> get() = _assignments

    /**
     * The music of [chapter] read as [cues], when AI music is on and the library has tracks: the
     * stored assignment, else the one the AI gives now (stored). A failure is logged; the chapter
     * is then read without music.
     */
    suspend fun ensureChapterAssignments(book: Book?, chapter: TextChapter, cues: List<ReadAloudSpeechPlan.Cue>) =
        withContext(Dispatchers.IO) {
            _assignments.value = null
            if (book == null || !AppConfig.aiReadAloudBgmEnabled) return@withContext
            val tracks = appDb.readAloudBgmDao.enabledTracksByType(ASSET_TYPE)
            if (tracks.isEmpty() || cues.isEmpty()) return@withContext
            val cuesHash = cues.joinToString("\n") { it.text }.hashCode()
            val file = File(appCtx.filesDir, "aiReadAloudBgm/${book.characterBookKey().hashCode().toUInt()}-${chapter.position}.json")
            val stored = file.takeIf { it.isFile }?.let { GSON.fromJsonObject<Stored>(it.readText()).getOrNull() }
                ?.takeIf { it.cuesHash == cuesHash }
            val list = stored?.assignments ?: try {
                requestAssignments(book, chapter, cues, tracks).also {
                    file.parentFile?.mkdirs()
                    file.writeText(GSON.toJson(Stored(cuesHash, it)))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLog.put("AI配乐出错\n${e.localizedMessage}", e)
                return@withContext
            }
            _assignments.value = ChapterAssignments(book.bookUrl, chapter.position, list, tracks)
        }

    private suspend fun requestAssignments(
        book: Book,
        chapter: TextChapter,
        cues: List<ReadAloudSpeechPlan.Cue>,
        tracks: List<ReadAloudBgmTrack>,
    ): List<Assignment> {
        val model = AppConfig.aiCurrentModelConfig ?: throw IOException("请先添加模型")
        val trackIds = tracks.map { it.id }.toSet()
        val recorded = mutableListOf<Assignment>()
        val tool = AiToolRegistry.Tool(
            AiToolRegistry.ToolMeta(TOOL_NAME, "记录配乐", "朗读", "记录段落的背景音乐", toolParameters)
        ) { args ->
            val array = args.optJSONArray("assignments")
            val list = (0 until (array?.length() ?: 0)).mapNotNull { i ->
                val item = array!!.optJSONObject(i) ?: return@mapNotNull null
                Assignment(item.optInt("cueIndex", -1), item.optLong("trackId"))
                    .takeIf { it.cueIndex in cues.indices && it.trackId in trackIds }
            }
            recorded.addAll(list)
            JSONObject().put("ok", true).put("recorded", list.size).toString()
        }
        val text = buildString {
            append("书名：").append(book.name).append("\n章节：").append(chapter.title).append("\n\n音乐库：\n")
            tracks.forEach {
                append("[T").append(it.id).append("] ").append(File(it.filePath).name)
                    .append(" 标签：").append(it.tags.ifBlank { "无" }).append('\n')
            }
            append("\n段落：\n")
            cues.forEach { append("[C").append(it.index).append("] ").append(it.text).append('\n') }
        }
        AiChatService.chatStream(
            listOf(AiChatMessage("system", AppConfig.aiReadAloudBgmPrompt.ifBlank { DEFAULT_PROMPT }), AiChatMessage("user", text)),
            tools = listOf(tool), providerOverride = model,
        )
        return recorded.sortedBy { it.cueIndex }.distinctBy { it.cueIndex }
    }

    private class Stored(val cuesHash: Int, val assignments: List<Assignment>)
}
