/*
 * Drives AiChatService against a local AI server on a free port and checks the tools it offers and
 * runs. ask sends one user message with the native tools under session s1, whose workspace folder
 * the tests fill and read. After each chat, lastToolResult parses the content of the last message
 * of the last request the server received, which the tests read as the tool result sent back. Each
 * test closes the server afterwards.
 */
package io.legado.app.help.ai

import ai.AiServer
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.main.ai.AiChatMessage
import io.legado.app.ui.main.ai.AiModelConfig
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import androidx.preference.PreferenceManager
import io.legado.app.utils.GSON
import splitties.init.appCtx
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AiChatServiceTest {

    private val server = AiServer(0)
    /**
     * The trailing slash is added to the server's base URL.
     */
    private val model = AiModelConfig(baseUrl = server.baseUrl() + "/", model = "m")

    @After
    fun tearDown() = server.close()

    private fun ask(text: String) = runBlocking {
        AiChatService.chatStream(listOf(AiChatMessage("user", text)), tools = AiToolRegistry.nativeTools,
            providerOverride = model, sessionId = "s1")
    }

    /**
     * The last message of the final request, parsed as JSON.
     */
    private fun lastToolResult() = JSONObject(server.requests.last()).getJSONArray("messages").let {
        JSONObject(it.getJSONObject(it.length() - 1).getString("content"))
    }

    @Test
    fun customHeadersAreReadFromLinesOrJson() {
        // Lines take "name: value" or "name=value", splitting at the first "=" so "b=c" stays
        // whole; blank and malformed lines are skipped.
        assertEquals(mapOf("X-A" to "1", "X-B" to "b=c"), AiChatService.parseCustomHeaders("X-A: 1\n\nbad line\nX-B=b=c"))
        assertEquals(mapOf("X-A" to "1"), AiChatService.parseCustomHeaders("""{"X-A":"1"}"""))
        // Text that looks like JSON but does not parse gives no headers.
        assertEquals(emptyMap<String, String>(), AiChatService.parseCustomHeaders("{broken"))
    }

    @Test
    fun afterTheToolRoundLimitNoToolsAreOffered() {
        // With a limit of one round, the first request offers tools and the one after the tool
        // round does not.
        AppConfig.aiAgentMaxToolRounds = 1
        ask("""insertText {"path":"a.txt","text":"x"}""")
        assertTrue(server.requests[0].contains("\"tools\""))
        assertFalse(server.requests[1].contains("\"tools\""))
    }

    @Test
    fun workspaceToolsListEditAndReplace() {
        val root = AiWorkspaceTool.root("s1")
        File(root, "b.txt").writeText("一\n二\n三")
        File(root, "A.txt").writeText("")
        File(root, "z").mkdirs()
        ask("listFiles {}")
        // The folder z comes first, then A.txt before b.txt.
        assertEquals(listOf("z", "A.txt", "b.txt"), lastToolResult().getJSONArray("files").let { a ->
            (0 until a.length()).map { a.getJSONObject(it).getString("path") }
        })
        ask("""editLines {"path":"b.txt","startLine":2,"endLine":3,"text":"二二"}""")
        assertEquals("一\n二二", File(root, "b.txt").readText())
        ask("""replaceRegex {"path":"b.txt","pattern":"二+","replacement":"2"}""")
        assertEquals("一\n2", File(root, "b.txt").readText())
        // The pattern matched once, on 二二.
        assertEquals(1, lastToolResult().getInt("replaced"))
        // A path leading out of the workspace with ".." is refused with ok false.
        ask("""editLines {"path":"../b.txt","startLine":1}""")
        assertFalse(lastToolResult().getBoolean("ok"))
    }

    @Test
    fun toolsOfTheMcpServersOfTheSettingsAreCalled() {
        // Port 1 on localhost is unreachable here, so the list below shows the reachable server's
        // tools and no failure from the other.
        val servers = listOf(
            AiMcpClient.Server(name = "本机", url = server.baseUrl().removeSuffix("/v1") + "/mcp"),
            AiMcpClient.Server(name = "关着", url = "http://127.0.0.1:1/mcp"),
        )
        // commit writes the setting at once, before resolveMcpTools reads it.
        PreferenceManager.getDefaultSharedPreferences(appCtx).edit().putString("aiMcpServers", GSON.toJson(servers)).commit()
        val tools = runBlocking { AiToolRegistry.resolveMcpTools() }
        assertEquals(listOf("countChars", "reverseText"), tools.map { it.meta.name })
        val reply = runBlocking {
            AiChatService.chatStream(listOf(AiChatMessage("user", """reverseText {"text":"你好世界"}""")), tools = tools, providerOverride = model)
        }
        // The reply carries the tool result after the 工具返回： prefix.
        assertEquals("界世好你", JSONObject(reply.removePrefix("工具返回：")).getString("result"))
    }
}
