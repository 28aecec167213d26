/*
 * Runs a chat completion against the configured provider and, when the reply asks for tools,
 * executes them and loops. chatStream builds a JSON message history once, then each round posts it
 * through stream. stream parses the server-sent deltas into text, reasoning and tool calls
 * gathered across fragments. The tool calls and their results are appended to that same history
 * before the next round. parseCustomHeaders and the shared client are also used by AiMcpClient,
 * and cancelling the calling coroutine cancels the HTTP call in flight and stops tool execution
 * between calls.
 */
package io.legado.app.help.ai

import io.legado.app.help.config.AppConfig
import io.legado.app.ui.main.ai.AiChatMessage
import io.legado.app.ui.main.ai.AiModelConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext

/**
 * Talks to an OpenAI-compatible chat endpoint: streams the reply (server-sent events), and when the
 * model calls tools runs them and sends their results back, round after round, up to
 * AppConfig.aiAgentMaxToolRounds rounds.
 */
object AiChatService {

    /**
     * Built on first use and shared by every request here and by AiMcpClient; the 120 s read
     * timeout bounds the wait between reads of a stream, not the whole reply.
     */
    internal val client by lazy {
        OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build()
    }

    /**
     * "Name: value" lines (or "Name=value"), or a JSON object of names to values; blank and
     * malformed lines are skipped.
     */
    fun parseCustomHeaders(headers: String?): Map<String, String> {
        val text = headers?.trim().orEmpty()
        if (text.isEmpty()) return emptyMap()
        if (text.startsWith("{")) {
            // Text starting with a brace that isn't valid JSON gives no headers at all, with no
            // fallback to line parsing; non-string values come through as their string form, and
            // blank keys are dropped.
            val json = runCatching { JSONObject(text) }.getOrNull() ?: return emptyMap()
            return json.keys().asSequence().associateWith { json.optString(it) }.filterKeys { it.isNotBlank() }
        }
        // Splits at the first ':' or '=', whichever comes first: "Authorization: Bearer a=b" gives
        // Authorization to "Bearer a=b". "=x" (separator at 0) and lines with neither character
        // are skipped, and a repeated name keeps its last value.
        return text.lines().mapNotNull { line ->
            val i = line.indexOfAny(charArrayOf(':', '='))
            if (i <= 0) null else line.substring(0, i).trim().takeIf { it.isNotEmpty() }?.let { it to line.substring(i + 1).trim() }
        }.toMap()
    }

    /** The ids of the models that the provider of [config] serves (GET {baseUrl}/models). */
    suspend fun fetchModels(config: AiModelConfig): List<String> = withContext(Dispatchers.IO) {
        // Custom headers are added, not set, so a custom Authorization is sent alongside the
        // bearer one rather than replacing it.
        val request = Request.Builder().url(config.baseUrl.trimEnd('/') + "/models").apply {
            if (config.apiKey.isNotBlank()) addHeader("Authorization", "Bearer ${config.apiKey}")
            parseCustomHeaders(config.headers).forEach { (k, v) -> addHeader(k, v) }
        }.build()
        client.newCall(request).execute().use { response ->
            val text = response.body.string()
            // A non-2xx status throws with the code, the message and the first 300 characters of
            // the body; a 2xx body without a data array throws from getJSONArray.
            if (!response.isSuccessful) throw IOException("${response.code} ${response.message} ${text.take(300)}".trim())
            val data = JSONObject(text).getJSONArray("data")
            (0 until data.length()).map { data.getJSONObject(it).getString("id") }
        }
    }

    /**
     * Sends [messages] to the model and returns the reply's text. [onChunk] and [onThinking] get the
     * text and the thinking so far as they stream; [onStatus] tells what is going on; [onToolStep]
     * gets each tool call when it starts and again with its result. Tools run in the workspace of
     * [sessionId]. [enableSearch] adds the web search (once its key is set) and [mcpTools] the MCP
     * servers' tools to [tools]; [memoryContext] and the [skills] go ahead of [messages] as system
     * messages; [agentRun] follows the status and the tool rounds.
     */
    suspend fun chatStream(
        messages: List<AiChatMessage>,
        onChunk: (String) -> Unit = {},
        onThinking: (String) -> Unit = {},
        onStatus: (String) -> Unit = {},
        enableSearch: Boolean = false,
        tools: List<AiToolRegistry.Tool> = emptyList(),
        mcpTools: List<AiToolRegistry.Tool> = emptyList(),
        providerOverride: AiModelConfig? = null,
        skills: List<AiSkill> = emptyList(),
        agentRun: AiAgentStateStore.Run? = null,
        memoryContext: AiMemoryContext? = null,
        sessionId: String? = null,
        onToolStep: (AiChatMessage.Step) -> Unit = {},
    ): String = withContext(Dispatchers.IO) {
        // An explicit provider wins over the current model setting; with neither, the call fails
        // before any request.
        val model = providerOverride ?: AppConfig.aiCurrentModelConfig ?: throw IOException("请先添加模型")
        val history = JSONArray()
        // The memory context comes first (skipped when blank), then one system message per skill,
        // all ahead of the conversation.
        val system = listOfNotNull(memoryContext?.text?.takeIf { it.isNotBlank() }) +
            skills.map { "技能「${it.name}」：\n${it.content}" }
        system.forEach { history.put(JSONObject().put("role", "system").put("content", it)) }
        messages.forEach { history.put(JSONObject().put("role", it.role).put("content", it.content)) }
        // Native tools come first, then MCP tools, then web search (only when search is asked for
        // and its key is set), so a name clash resolves to the earliest at the lookup below.
        @Suppress("NAME_SHADOWING")
        val tools = tools + mcpTools +
            listOfNotNull(AiToolRegistry.webSearchTool.takeIf { enableSearch && AppConfig.aiTavilyApiKey.isNotBlank() })
        // Every status also lands on agentRun, so anyone following the run sees the same text as
        // onStatus.
        @Suppress("NAME_SHADOWING")
        val onStatus: (String) -> Unit = { status ->
            agentRun?.status = status
            onStatus(status)
        }
        // thinking collects the reasoning of finished rounds; round counts the rounds that ended
        // in tool calls.
        val maxRounds = AppConfig.aiAgentMaxToolRounds
        var thinking = ""
        var round = 0
        while (true) {
            onStatus(if (round == 0) "请求中" else "第 ${round + 1} 轮")
            val body = JSONObject().put("model", model.model).put("messages", history).put("stream", true)
            // Tools are offered only while fewer than maxRounds tool rounds have run: with
            // maxRounds 3, rounds 0 to 2 carry them and round 3 is sent without any.
            if (tools.isNotEmpty() && round < maxRounds) {
                body.put("tools", JSONArray().apply {
                    tools.forEach {
                        put(JSONObject().put("type", "function").put("function", JSONObject()
                            .put("name", it.meta.name).put("description", it.meta.description)
                            .put("parameters", JSONObject(it.meta.parameters))))
                    }
                })
            }
            // content is this round's text only, since stream starts empty each round, while
            // onThinking gets earlier rounds' thinking plus the current reasoning.
            val reply = stream(model, body) { content, reasoning ->
                if (reasoning.isNotEmpty()) onThinking(thinking + reasoning)
                onChunk(content)
            }
            // each round's thinking on its own line
            if (reply.reasoning.isNotEmpty()) thinking += reply.reasoning + "\n"
            // A reply with no tool calls ends the loop and its text is the result; text sent
            // alongside tool calls is kept only in the history.
            if (reply.toolCalls.isEmpty()) return@withContext reply.content
            round++
            agentRun?.rounds = round
            // The assistant turn carrying the tool calls has to precede the tool results, whose
            // tool_call_id points back at these ids.
            history.put(JSONObject().put("role", "assistant").put("content", reply.content).put("tool_calls", JSONArray().apply {
                reply.toolCalls.forEach { (id, name, args) ->
                    put(JSONObject().put("id", id).put("type", "function")
                        .put("function", JSONObject().put("name", name).put("arguments", args)))
                }
            }))
            // Tools run one after another, and ensureActive stops before the next tool once the
            // coroutine is cancelled.
            reply.toolCalls.forEach { (id, name, args) ->
                coroutineContext.ensureActive()
                // The same Step object is reported twice: first while pending, then again after
                // result and success are set on it below.
                val step = AiChatMessage.Step(name, args)
                onToolStep(step)
                onStatus("调用工具 $name")
                val tool = tools.firstOrNull { it.meta.name == name }
                // Unknown tools, bad JSON arguments and thrown errors all become an error result
                // instead of an exception, so the model sees them in the next round.
                val result = when {
                    tool == null -> AiWorkspaceTool.error("no such tool: $name")
                    else -> runCatching {
                        // Blank arguments count as an empty object; sessionId is filled in only
                        // when the model gave none, so workspace tools act on this session.
                        val json = JSONObject(args.ifBlank { "{}" })
                        if (sessionId != null && !json.has("sessionId")) json.put("sessionId", sessionId)
                        tool.run(json)
                    }.getOrElse { AiWorkspaceTool.error(it.message ?: it.toString()) }
                }
                    .let { if (AppConfig.aiReadToolMode == "compact") it.take(2000) else it }
                step.result = result
                // success reads the result's ok field; a result without it, or one that isn't a
                // JSON object, counts as success.
                step.success = runCatching { JSONObject(result).optBoolean("ok", true) }.getOrDefault(true)
                step.pending = false
                onToolStep(step)
                history.put(JSONObject().put("role", "tool").put("tool_call_id", id).put("content", result))
            }
        }
        @Suppress("UNREACHABLE_CODE")
        ""
    }

    /**
     * Each toolCalls entry holds id, name and arguments JSON, in the order of the calls' stream
     * index.
     */
    private class Reply(val content: String, val reasoning: String, val toolCalls: List<Triple<String, String, String>>)

    /** One streamed completion; [onDelta] gets the content so far and this round's reasoning so far. */
    @OptIn(InternalCoroutinesApi::class)
    private suspend fun stream(model: AiModelConfig, body: JSONObject, onDelta: (String, String) -> Unit): Reply {
        /**
         * Posts to {baseUrl}/chat/completions with the same header rules as fetchModels.
         */
        val request = Request.Builder()
            .url(model.baseUrl.trimEnd('/') + "/chat/completions")
            .apply {
                if (model.apiKey.isNotBlank()) addHeader("Authorization", "Bearer ${model.apiKey}")
                parseCustomHeaders(model.headers).forEach { (k, v) -> addHeader(k, v) }
            }
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        val call = client.newCall(request)
        val job = coroutineContext[Job]
        /**
         * Cancelling the job cancels the HTTP call, which breaks a blocked read with an
         * IOException; invokeImmediately covers a job already cancelling, and the handle is
         * disposed in finally so a finished stream leaves no handler behind.
         */
        val handle = job?.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { call.cancel() }
        val content = StringBuilder()
        val reasoning = StringBuilder()
        /**
         * Tool calls arrive in fragments keyed by index; each slot holds id, name and arguments,
         * and the sorted map keeps the slots in index order.
         */
        val calls = sortedMapOf<Int, Array<String>>()
        try {
            call.execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("${response.code} ${response.message} ${response.body.string().take(300)}".trim())
                }
                val source = response.body.source()
                while (true) {
                    coroutineContext.ensureActive()
                    val line = source.readUtf8Line() ?: break
                    // Only data: lines carry payloads; event names, comments and the blank
                    // separators are skipped.
                    if (!line.startsWith("data:")) continue
                    val data = line.removePrefix("data:").trim()
                    if (data == "[DONE]") break
                    val json = JSONObject(data)
                    // An error object inside the stream aborts the call even after a 2xx status.
                    json.optJSONObject("error")?.let { throw IOException(it.optString("message")) }
                    // Chunks without a first choice or without a delta are skipped.
                    val delta = json.optJSONArray("choices")?.optJSONObject(0)?.optJSONObject("delta") ?: continue
                    val r = delta.optString("reasoning_content").ifEmpty { delta.optString("reasoning") }
                    // org.json's optString turns a JSON null into the text "null", so a null
                    // content is checked first and read as empty.
                    val c = if (delta.isNull("content")) "" else delta.optString("content")
                    delta.optJSONArray("tool_calls")?.let { array ->
                        for (i in 0 until array.length()) {
                            val tc = array.getJSONObject(i)
                            // A fragment without an index falls back to its position in this
                            // chunk's array.
                            val slot = calls.getOrPut(tc.optInt("index", i)) { arrayOf("", "", "") }
                            // Only a non-empty id overwrites the slot, while the name and argument
                            // pieces are concatenated in arrival order.
                            tc.optString("id").takeIf { it.isNotEmpty() }?.let { slot[0] = it }
                            tc.optJSONObject("function")?.let { f ->
                                slot[1] += f.optString("name")
                                slot[2] += f.optString("arguments")
                            }
                        }
                    }
                    // Chunks that carry only tool-call pieces don't notify the caller.
                    if (r.isEmpty() && c.isEmpty()) continue
                    reasoning.append(r)
                    content.append(c)
                    onDelta(content.toString(), reasoning.toString())
                }
            }
        } catch (e: IOException) {
            // a read that the cancel broke off ends as the cancellation it is
            coroutineContext.ensureActive()
            throw e
        } finally {
            handle?.dispose()
        }
        return Reply(content.toString(), reasoning.toString(), calls.values.map { Triple(it[0], it[1], it[2]) })
    }
}
