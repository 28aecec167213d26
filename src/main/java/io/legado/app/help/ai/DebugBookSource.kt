/*
 * Debugs a workspace book source and returns its collected logs as JSON. The callback records each
 * message and completes a deferred on state -1 or 1000. The body waits for that deferred up to the
 * timeout, then cancels debugging in a finally block.
 */
package io.legado.app.help.ai

import io.legado.app.model.Debug
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject

suspend fun debugBookSource(args: JSONObject?): String = coroutineScope {
    args ?: return@coroutineScope AiWorkspaceTool.error("missing arguments")
    val sessionId = AiWorkspaceTool.sessionId(args)
    val source = AiWorkspaceTool.sourceFromWorkspace(sessionId, args.optString("path"))
        ?: return@coroutineScope AiWorkspaceTool.error("invalid book source file")
    // The key falls back to the source's check keyword, then to a fixed default.
    val key = args.optString("key").ifBlank {
        source.ruleSearch?.checkKeyWord.orEmpty()
    }.ifBlank { "\u6211\u7684" }
    // The timeout defaults to 45000 ms and is clamped to 10000–90000 ms, so 5000 becomes 10000.
    val timeoutMs = args.optLong("timeoutMs", 45000L).coerceIn(10000L, 90000L)

    val logs = mutableListOf<String>()
    val completed = CompletableDeferred<Int>()
    val result = Debug.withDebugSource(source.bookSourceUrl, object : Debug.Callback {
        override fun printLog(state: Int, msg: String) {
            logs += msg
            // Only the first terminal state counts; later ones are ignored.
            if ((state == -1 || state == 1000) && !completed.isCompleted) {
                completed.complete(state)
            }
        }
    }) {
        try {
            Debug.startDebug(this@coroutineScope, source, key)
            withTimeoutOrNull(timeoutMs) { completed.await() }
        } finally {
            Debug.cancelDebug()
        }
    }

    // finished is false when the wait timed out, success requires state 1000, and only the last 80
    // log lines are returned.
    AiWorkspaceTool.ok()
        .put("sessionId", sessionId)
        .put("path", args.optString("path"))
        .put("bookSourceUrl", source.bookSourceUrl)
        .put("key", key)
        .put("finished", result != null)
        .put("success", result == 1000)
        .put("logs", JSONArray(logs.takeLast(80)))
        .toString()
}
