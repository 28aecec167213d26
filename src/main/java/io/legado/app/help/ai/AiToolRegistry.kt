package io.legado.app.help.ai

import io.legado.app.data.appDb
import io.legado.app.help.book.BookHelp
import io.legado.app.help.config.AppConfig
import io.legado.app.model.ReadBook
import org.json.JSONObject

/**
 * The native tools the chat offers the model: each with its label and group for the settings, its
 * JSON-schema parameters, and what it runs.
 */
object AiToolRegistry {

    class ToolMeta(val name: String, val label: String, val group: String, val description: String, val parameters: String)

    class Tool(val meta: ToolMeta, val run: suspend (JSONObject) -> String)

    val webSearchTool = Tool(
        ToolMeta("webSearch", "联网搜索", "搜索", "在网上搜索，返回标题、网址和摘要",
            """{"type":"object","properties":{"query":{"type":"string"}},"required":["query"]}"""),
        AiWebSearchService::search
    )

    /** The tools of a chat: the native ones, and the web search when its key is set. */
    fun chatTools(): List<Tool> = nativeTools.filter { it.meta.name !in AppConfig.aiDisabledNativeTools } + listOfNotNull(webSearchTool.takeIf { AppConfig.aiTavilyApiKey.isNotBlank() })

    /**
     * The tools of the enabled MCP servers of the settings ([serverIds] picks some of them); a
     * server that can't be reached adds none.
     */
    suspend fun resolveMcpTools(serverIds: Collection<String>? = null): List<Tool> =
        AppConfig.aiMcpServers.filter { it.enabled && (serverIds == null || it.id in serverIds) }
            .flatMap { runCatching { AiMcpClient.tools(it) }.getOrDefault(emptyList()) }

    /** The reader's tools: read a chapter of the book being read (the current one by default). */
    fun resolveReadTools(): List<Tool> = listOf(
        Tool(
            ToolMeta("readChapter", "读取章节", "阅读", "读取正在阅读的书的第 index 章（从 0 起，缺省为当前章）的标题和正文",
                """{"type":"object","properties":{"index":{"type":"integer"}}}"""),
            ::readChapterTool
        )
    )

    private fun readChapterTool(args: JSONObject): String {
        val book = ReadBook.book ?: return AiWorkspaceTool.error("no book is open")
        val chapter = appDb.bookChapterDao.getChapter(book.bookUrl, args.optInt("index", ReadBook.durChapterIndex))
            ?: return AiWorkspaceTool.error("no such chapter")
        val content = BookHelp.getContent(book, chapter) ?: return AiWorkspaceTool.error("chapter not cached")
        return AiWorkspaceTool.ok().put("title", chapter.title).put("content", content.take(6000)).toString()
    }

    private const val PATH = """"path":{"type":"string","description":"工作区内的相对路径"}"""

    val nativeTools: List<Tool> = listOf(
        Tool(
            ToolMeta("listFiles", "列出文件", "工作区", "列出工作区某个文件夹里的文件",
                """{"type":"object","properties":{$PATH}}"""), ::listFilesTool
        ),
        Tool(
            ToolMeta("editLines", "改写行", "工作区", "把文件的 startLine 到 endLine 行换成 text",
                """{"type":"object","properties":{$PATH,"startLine":{"type":"integer"},"endLine":{"type":"integer"},"text":{"type":"string"}},"required":["path","startLine"]}"""),
            ::editLinesTool
        ),
        Tool(
            ToolMeta("insertText", "插入文本", "工作区", "在文件的第 line 行前插入 text，没有 line 时追加，文件不存在时新建",
                """{"type":"object","properties":{$PATH,"line":{"type":"integer"},"text":{"type":"string"}},"required":["path","text"]}"""),
            ::insertTextTool
        ),
        Tool(
            ToolMeta("replaceRegex", "正则替换", "工作区", "用正则 pattern 把文件里的匹配换成 replacement",
                """{"type":"object","properties":{$PATH,"pattern":{"type":"string"},"replacement":{"type":"string"}},"required":["path","pattern"]}"""),
            ::replaceRegexTool
        ),
        Tool(
            ToolMeta("debugBookSource", "调试书源", "书源", "用关键词 key 调试工作区里的书源文件，返回调试日志",
                """{"type":"object","properties":{$PATH,"key":{"type":"string"},"timeoutMs":{"type":"integer"}},"required":["path"]}"""),
            ::debugBookSource
        ),
        Tool(
            ToolMeta("generateImage", "生成图片", "图片", "用当前的生图模型按 prompt 画一张图，存入图库，返回图片 id",
                """{"type":"object","properties":{"prompt":{"type":"string"}},"required":["prompt"]}"""),
            ::generateImageTool
        ),
    )

    /** Generates an image into the gallery; the chat shows it as an image card. */
    private suspend fun generateImageTool(args: JSONObject): String {
        val prompt = args.optString("prompt")
        if (prompt.isBlank()) return AiWorkspaceTool.error("prompt is empty")
        val image = AiImageService.generateAndStore(prompt)
        return AiWorkspaceTool.ok().put("imageId", image.id).put("path", image.localPath).put("prompt", prompt).toString()
    }
}
