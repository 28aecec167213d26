package io.legado.app.help.ai

import io.legado.app.data.entities.BookSource
import io.legado.app.utils.GSON
import org.json.JSONArray
import org.json.JSONObject
import splitties.init.appCtx
import java.io.File

/**
 * The agent's workspace: a folder of files per chat session, which the workspace tools list and
 * edit. Every tool takes its arguments as JSON and answers JSON: {"ok":true,…} or {"ok":false,"error":…}.
 */
object AiWorkspaceTool {

    fun root(sessionId: String): File = File(appCtx.filesDir, "ai_workspace/$sessionId").apply { mkdirs() }

    fun error(message: String): String = JSONObject().put("ok", false).put("error", message).toString()

    fun ok(): JSONObject = JSONObject().put("ok", true)

    fun sessionId(args: JSONObject): String =
        args.optString("sessionId").filter { it.isLetterOrDigit() || it == '-' || it == '_' }.ifBlank { "default" }

    /** The file at [path] inside the session's workspace; null when the path leaves it. */
    private fun file(sessionId: String, path: String): File? {
        val root = root(sessionId).canonicalFile
        val file = File(root, path.trimStart('/')).canonicalFile
        return file.takeIf { it == root || it.path.startsWith(root.path + File.separator) }
    }

    fun sourceFromWorkspace(sessionId: String, path: String): BookSource? {
        val file = file(sessionId, path)?.takeIf { it.isFile } ?: return null
        return runCatching { GSON.fromJson<BookSource>(file.readText(), mergedBookSourceType) }.getOrNull()
    }

    /** args: path (a folder, default the root). Folders first, then by name. */
    fun listFiles(args: JSONObject): String {
        val sessionId = sessionId(args)
        val root = root(sessionId).canonicalFile
        val dir = file(sessionId, args.optString("path")) ?: return error("path outside the workspace")
        if (!dir.isDirectory) return error("not a folder: ${args.optString("path")}")
        val files = JSONArray()
        dir.listFiles().orEmpty().sortedWith(ThenByNameComparator(DirectoriesFirstComparator())).forEach {
            files.put(
                JSONObject().put("path", it.canonicalFile.relativeTo(root).path).put("directory", it.isDirectory)
                    .put("size", if (it.isFile) it.length() else 0)
            )
        }
        return ok().put("sessionId", sessionId).put("files", files).toString()
    }

    /** args: path, startLine and endLine (1-based, inclusive), text: the lines that replace them (empty deletes). */
    fun editLines(args: JSONObject): String {
        val sessionId = sessionId(args)
        val file = file(sessionId, args.optString("path"))?.takeIf { it.isFile }
            ?: return error("no such file: ${args.optString("path")}")
        val lines = file.readLines().toMutableList()
        val start = args.optInt("startLine", 0)
        val end = args.optInt("endLine", start)
        if (start < 1 || end < start || end > lines.size) return error("lines $start-$end out of 1-${lines.size}")
        repeat(end - start + 1) { lines.removeAt(start - 1) }
        val text = args.optString("text")
        if (text.isNotEmpty()) lines.addAll(start - 1, text.split("\n"))
        file.writeText(lines.joinToString("\n"))
        return ok().put("path", args.optString("path")).put("lineCount", lines.size).toString()
    }

    /** args: path, text, line: insert before this 1-based line (absent or past the end: append). Creates the file. */
    fun insertText(args: JSONObject): String {
        val sessionId = sessionId(args)
        val file = file(sessionId, args.optString("path"))?.takeIf { !it.isDirectory && args.optString("path").isNotBlank() }
            ?: return error("invalid path: ${args.optString("path")}")
        file.parentFile?.mkdirs()
        val lines = if (file.exists()) file.readLines().toMutableList() else mutableListOf()
        val line = args.optInt("line", lines.size + 1).coerceIn(1, lines.size + 1)
        lines.addAll(line - 1, args.optString("text").split("\n"))
        file.writeText(lines.joinToString("\n"))
        return ok().put("path", args.optString("path")).put("lineCount", lines.size).toString()
    }

    /** args: path, pattern, replacement ($1 refers to groups). */
    fun replaceRegex(args: JSONObject): String {
        val sessionId = sessionId(args)
        val file = file(sessionId, args.optString("path"))?.takeIf { it.isFile }
            ?: return error("no such file: ${args.optString("path")}")
        val regex = runCatching { Regex(args.optString("pattern")) }.getOrElse { return error("bad pattern: ${it.message}") }
        val text = file.readText()
        val count = regex.findAll(text).count()
        file.writeText(regex.replace(text, args.optString("replacement")))
        return ok().put("path", args.optString("path")).put("replaced", count).toString()
    }
}
