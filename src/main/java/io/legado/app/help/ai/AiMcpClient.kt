/*
 * Lists and calls tools on remote MCP servers over HTTP POST. tools opens a fresh session with
 * initialize, fetches tools/list, and wraps each entry as a registry tool. Each of those tools
 * sends tools/call with that session's id. Every exchange goes through post, which accepts either
 * a plain JSON body or an event-stream body and hands back the session header and the parsed
 * answer.
 */
package io.legado.app.help.ai

import io.legado.app.help.config.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/**
 * The MCP servers of the settings, reached over HTTP (JSON-RPC, answers as JSON or as events):
 * their tools are offered to the model beside the native ones.
 */
object AiMcpClient {

    /**
     * headers uses the same text format as a model's custom headers.
     */
    data class Server(
        val id: String = UUID.randomUUID().toString(),
        val name: String = "",
        val url: String = "",
        val headers: String? = null,
        val enabled: Boolean = true,
    )

    /** The tools of [server], each calling tools/call on it. */
    suspend fun tools(server: Server): List<AiToolRegistry.Tool> = withContext(Dispatchers.IO) {
        /**
         * Each call opens a new session, and the returned tools keep using it.
         */
        val session = initialize(server)
        val list = rpc(server, session, "tools/list", JSONObject()).getJSONArray("tools")
        (0 until list.length()).map { list.getJSONObject(it) }.map { tool ->
            val name = tool.getString("name")
            // A missing title falls back to the name, and a missing inputSchema to an empty object
            // schema.
            val meta = AiToolRegistry.ToolMeta(name, tool.optString("title").ifBlank { name }, server.name,
                tool.optString("description"), (tool.optJSONObject("inputSchema") ?: JSONObject().put("type", "object")).toString())
            AiToolRegistry.Tool(meta) { args -> call(server, session, name, args) }
        }
    }

    private suspend fun call(server: Server, session: String?, name: String, args: JSONObject): String = withContext(Dispatchers.IO) {
        // chatStream adds a sessionId to tool arguments when the model gave none; it is removed
        // here so the server only sees its own arguments.
        args.remove("sessionId")
        val result = rpc(server, session, "tools/call", JSONObject().put("name", name).put("arguments", args))
        val content = result.optJSONArray("content")
        // The non-empty text items of content are joined with newlines; items without text are
        // dropped.
        val text = (0 until (content?.length() ?: 0)).mapNotNull { content!!.getJSONObject(it).optString("text").takeIf { t -> t.isNotEmpty() } }
            .joinToString("\n")
        // The answer is wrapped in the same ok/error JSON as the native tools, with isError
        // deciding which.
        if (result.optBoolean("isError")) AiWorkspaceTool.error(text) else AiWorkspaceTool.ok().put("result", text).toString()
    }

    /** Opens a session; the server's session id, when it gives one, goes with every later request. */
    private fun initialize(server: Server): String? {
        val params = JSONObject().put("protocolVersion", "2025-03-26").put("capabilities", JSONObject())
            .put("clientInfo", JSONObject().put("name", "legado").put("version", "1"))
        var session: String? = null
        // initialize uses id 0, and rpc ids start at 1, so they never collide within a process.
        post(server, null, JSONObject().put("jsonrpc", "2.0").put("id", 0).put("method", "initialize").put("params", params)) { header, _ ->
            session = header
        }
        // The notification carries no id and expects no answer; its response is ignored.
        post(server, session, JSONObject().put("jsonrpc", "2.0").put("method", "notifications/initialized")) { _, _ -> }
        return session
    }

    private var nextId = 1

    private fun rpc(server: Server, session: String?, method: String, params: JSONObject): JSONObject {
        // Ids come from one counter shared by all servers, incremented under a lock.
        val request = JSONObject().put("jsonrpc", "2.0").put("id", synchronized(this) { nextId++ }).put("method", method).put("params", params)
        var answer: JSONObject? = null
        post(server, session, request) { _, body -> answer = body }
        // An empty body, or an event stream with no response event, ends as no answer.
        val json = answer ?: throw IOException("$method: no answer")
        json.optJSONObject("error")?.let { throw IOException("$method: ${it.optString("message")}") }
        // A response without a result throws.
        return json.getJSONObject("result")
    }

    private fun post(server: Server, session: String?, body: JSONObject, onAnswer: (String?, JSONObject?) -> Unit) {
        val request = Request.Builder().url(server.url)
            .header("Accept", "application/json, text/event-stream")
            .apply {
                // header replaces rather than adds, so a custom header can override Accept or the
                // session id.
                session?.let { header("Mcp-Session-Id", it) }
                AiChatService.parseCustomHeaders(server.headers).forEach { (k, v) -> header(k, v) }
            }
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        AiChatService.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("${response.code} ${response.message}")
            val text = response.body.string()
            // an answer as events carries the JSON on the data line of its response event
            val json = if (response.header("Content-Type").orEmpty().startsWith("text/event-stream")) {
                // Takes the first non-blank data line without a method field, skipping server
                // requests and notifications sent ahead of the response.
                text.lines().filter { it.startsWith("data:") }.map { it.removePrefix("data:").trim() }
                    .firstOrNull { it.isNotBlank() && !JSONObject(it).has("method") }
            } else text
            onAnswer(response.header("Mcp-Session-Id"), json?.takeIf { it.isNotBlank() }?.let { JSONObject(it) })
        }
    }
}
