/*
 * Runs the web search tool: posts the query plus the search settings as JSON on the IO dispatcher
 * through the chat's shared HTTP client, then keeps only title, URL and content per result in the
 * workspace tools' ok/error JSON.
 */
package io.legado.app.help.ai

import io.legado.app.help.config.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** The web search tool: Tavily's search API at the base URL of the settings. */
object AiWebSearchService {

    /** args: query. Answers {"ok":true,"results":[{title,url,content}]}. */
    suspend fun search(args: JSONObject): String = withContext(Dispatchers.IO) {
        val query = args.optString("query").trim()
        // A blank query answers an error before any request is sent.
        if (query.isEmpty()) return@withContext AiWorkspaceTool.error("missing query")
        val body = JSONObject().put("api_key", AppConfig.aiTavilyApiKey).put("query", query)
            .put("topic", AppConfig.aiTavilyTopic).put("search_depth", AppConfig.aiTavilySearchDepth)
            .put("max_results", AppConfig.aiTavilyMaxResults)
        val request = Request.Builder().url(AppConfig.aiTavilyBaseUrl.trimEnd('/') + "/search")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        // use closes the response on every return path, the error return included.
        AiChatService.client.newCall(request).execute().use { response ->
            val text = response.body.string()
            // A failed status returns its code and at most the first 200 characters of the body.
            if (!response.isSuccessful) return@withContext AiWorkspaceTool.error("${response.code} ${text.take(200)}")
            // A reply without a "results" array gives an empty list, not an error.
            val results = JSONObject(text).optJSONArray("results") ?: JSONArray()
            val out = JSONArray()
            for (i in 0 until results.length()) {
                val r = results.getJSONObject(i)
                // optString fills a missing field with an empty string, so every entry has all
                // three keys.
                out.put(JSONObject().put("title", r.optString("title")).put("url", r.optString("url")).put("content", r.optString("content")))
            }
            AiWorkspaceTool.ok().put("query", query).put("results", out).toString()
        }
    }
}
