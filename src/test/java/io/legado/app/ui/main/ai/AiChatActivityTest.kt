/*
 * Drives AiChatActivity against a local AiServer that answers chat requests and records each
 * request body. Before each test, chatWithStandIn makes that server's first model the current one;
 * after each test the server is closed. The tests send a message, wait until the reply text
 * appears and the 发送 button is back, and then check the stored AiChatSession, the recorded
 * requests, or an activity the screen started. Tool calls are triggered by messages naming a tool
 * with JSON arguments, and the tests check their results in the reply and in the next request.
 */
package io.legado.app.ui.main.ai

import ai.AiServer
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import android.speech.tts.TextToSpeech
import org.robolectric.shadows.ShadowTextToSpeech
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.compose.ui.test.hasText
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import io.legado.app.help.ai.AiToolRegistry
import io.legado.app.help.ai.AiWorkspaceTool
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.config.ConfigActivity
import io.legado.app.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import splitties.init.appCtx
import java.io.File
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import stubs.booksite.BookSite

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AiChatActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server and its own
     * request list.
     */
    private val server = AiServer(0)

    @Before
    fun setUp() {
        // This passes the start-up checks, picks the sidebar layout (the layout with the AI row
        // openChat clicks), and points the current model at this server.
        chatWithStandIn(server)
    }

    @After
    fun tearDown() = server.close()

    private fun send(text: String) {
        // onNode expects exactly one text-input node, which is the chat's input field.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("发送").performClick()
    }

    /**
     * The match is a substring match, with a 30-second limit for the streamed reply.
     */
    private fun waitFor(text: String) =
        compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 30_000)

    /** Waits for [text] in the reply, then for the request to end (the reply is stored by then). */
    private fun waitForReply(text: String) {
        waitFor(text)
        waitFor("发送")
    }

    @Test
    fun aSentMessageComesBackStreamedAndIsStored() {
        openChat()
        send("你好")
        // The reply quotes the message and counts its characters: "你好" has 2, so it ends with "共 2
        // 个字。".
        waitForReply("你说的是「你好」，共 2 个字。")
        // The reply shows a 思考 section as well as the text.
        compose.onNodeWithText("思考").assertExists()
        val session = AiChatSession.all().single()
        // One session holds the user message followed by the assistant reply.
        assertEquals(listOf("user", "assistant"), session.messages.map { it.role })
        assertEquals("你说的是「你好」，共 2 个字。", session.messages[1].content)
        // The request asked for a streamed response.
        assertTrue(server.requests.single().contains("\"stream\":true"))
    }

    @Test
    fun theFloatingBallShowsOnceLaidOutAndOpensTheChat() {
        PreferenceManager.getDefaultSharedPreferences(appCtx).edit()
            .putString("mainLayoutPreset", "default").putBoolean("showAiFloatingBall", true).commit()
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            val ball = it.aiFloatingBall!!
            assertTrue(ball.isShown)
            ball.performClick()
            // A click on the ball asks for AiChatActivity.
            assertEquals(AiChatActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun retryGivesASecondVariantToSwitchBetween() {
        openChat()
        send("讲个故事")
        // "讲个故事" has 4 characters, so the first reply ends with "共 4 个字".
        waitForReply("共 4 个字")
        compose.onNodeWithText("重试").performClick()
        // The retry adds a second variant, and the counter shows 2/2 while it is the one shown.
        waitForReply("2/2")
        val session = AiChatSession.all().single()
        val replies = session.messages.filter { it.role == "assistant" }
        assertEquals(2, replies.size)
        // Both replies share one variant group, which is what lets the arrows switch between them.
        assertEquals(replies[0].variantGroupId, replies[1].variantGroupId)
        // both requests asked the same question, without the first reply
        assertEquals(server.requests[0], server.requests[1])
        compose.onNodeWithText("‹").performClick()
        // The ‹ arrow steps back to the first variant.
        waitFor("1/2")
    }

    @Test
    fun newChatHistoryAndDeleteFromHere() {
        val scenario = openChat()
        send("第一问")
        // "第一问" has 3 characters.
        waitForReply("共 3 个字")
        compose.onNodeWithText("菜单").performClick()
        compose.onNodeWithText("新对话").performClick()
        // 新对话 opens an empty chat, which shows the greeting.
        compose.onNodeWithText("有什么想聊的？").assertExists()
        compose.onNodeWithText("菜单").performClick()
        compose.onNodeWithText("历史对话").performClick()
        scenario.onActivity {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The first entry of the history list is expected to be the earlier chat with 第一问.
            shadowOf(dialog.listView).performItemClick(0)
        }
        waitFor("你说的是「第一问」")
        // 删除 on the reply removes it, and the confirming dialog is accepted inside the activity.
        compose.onNodeWithText("删除").performClick()
        scenario.onActivity {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        compose.onNodeWithText("你说的是「第一问」", substring = true).assertDoesNotExist()
        // The question before the deleted reply stays in the session.
        assertEquals(listOf("第一问"), AiChatSession.all().single().messages.map { it.content })
    }

    @Test
    fun theMenuOpensTheAiSettingsAndTheAbilitiesLeaveAToolOut() {
        val scenario = openChat()
        compose.onNodeWithText("菜单").performClick()
        compose.onNodeWithText("AI设置").performClick()
        scenario.onActivity {
            val intent = shadowOf(it).nextStartedActivity
            assertEquals(ConfigActivity::class.java.name, intent.component!!.className)
            assertEquals(ConfigActivity.AI_CONFIG, intent.getStringExtra(ConfigActivity.EXTRA_CONFIG))
        }
        compose.onNodeWithText("菜单").performClick()
        compose.onNodeWithText("能力").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        // The tool is found by its label, so the test does not depend on the order of the list.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == "图片 · 生成图片" }
        // Idling lets the dialog apply its checked states before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        // The image tool starts out enabled.
        assertTrue(list.isItemChecked(index))
        // Clicking the item unchecks it, and the positive button saves the choice.
        list.performItemClick(null, index, index.toLong())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        send("你好")
        waitForReply("你说的是「你好」")
        // The next request no longer lists generateImage, while the other tools such as insertText
        // are still sent.
        assertFalse(server.requests.single().contains("generateImage"))
        assertTrue(server.requests.single().contains("insertText"))
    }

    @Test
    fun stopCancelsTheReply() {
        openChat()
        // Three hundred characters make a long reply, so the stream is still running when 停止 is
        // pressed.
        send("长".repeat(300))
        waitFor("你说的是")
        compose.onNodeWithText("停止").performClick()
        waitFor("已停止")
        waitFor("发送")
        val reply = AiChatSession.all().single().messages[1]
        assertTrue(reply.content.startsWith("你说的是"))
        // The stored reply keeps what had arrived but lacks the ending, which would have counted
        // 300 characters.
        assertTrue(!reply.content.endsWith("共 300 个字。"))
    }

    @Test
    fun autoSpeakReadsTheReplyAloudAndSpeakReadsItAgain() {
        val scenario = openChat()
        compose.onNodeWithText("菜单").performClick()
        // This menu item turns auto-speak on; its saved setting is checked at the end.
        compose.onNodeWithText("自动朗读").performClick()
        send("你好")
        waitForReply("共 2 个字")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The shadow engine does not report ready on its own, so the test calls the init listener
        // with SUCCESS itself.
        scenario.onActivity { tts.onInitListener.onInit(TextToSpeech.SUCCESS) }
        assertEquals("你说的是「你好」，共 2 个字。", tts.lastSpokenText)
        // Clearing the text means the next assertion can only pass if the 朗读 button spoke again.
        tts.clearLastSpokenText()
        compose.onNodeWithText("朗读").performClick()
        assertEquals("你说的是「你好」，共 2 个字。", tts.lastSpokenText)
        assertTrue(AppConfig.aiAutoSpeak)
    }

    @Test
    fun webResultsOfTheSearchToolOpenInTheBrowser() {
        // Without a search key, webSearch is not offered as a chat tool.
        assertFalse(AiToolRegistry.chatTools().any { it.meta.name == "webSearch" })
        PreferenceManager.getDefaultSharedPreferences(appCtx).edit().putString("aiTavilyApiKey", "k")
            .putString("aiTavilyBaseUrl", server.baseUrl().removeSuffix("/v1")).putInt("aiTavilyMaxResults", 2).commit()
        val scenario = openChat()
        send("""webSearch {"query":"武侠"}""")
        waitForReply("工具返回：")
        // Tapping the finished tool step expands it to list the search results.
        compose.onNodeWithText("webSearch ✓", substring = true).performClick()
        waitFor("「武侠」第 2 条")
        compose.onNodeWithText("「武侠」第 1 条").performClick()
        scenario.onActivity {
            val intent = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            // The first result opens a view intent whose q parameter is the search query 武侠.
            assertEquals("武侠", intent.data!!.getQueryParameter("q"))
        }
    }

    @Test
    fun aToolCallRunsTheWorkspaceToolAndItsResultReachesTheModel() {
        openChat()
        send("""请用 insertText {"path":"notes/a.txt","text":"第一行"}""")
        // The insertText result containing "ok":true is shown in the reply.
        waitForReply("\"ok\":true")
        val session = AiChatSession.all().single()
        // The tool wrote the text under the session's own workspace root.
        assertEquals("第一行", File(AiWorkspaceTool.root(session.id), "notes/a.txt").readText())
        // The last request carried a tool-role message, which is how the tool result went back to
        // the model.
        assertTrue(server.requests.last().contains("\"role\":\"tool\""))
        assertTrue(session.messages[1].content.contains("\"ok\":true"))
        // The tool call is stored as the single step of the reply.
        assertEquals("insertText", session.messages[1].steps.single().name)
    }

    @Test
    fun theDebugToolRunsASourceOfTheStandInSite() {
        // A local BookSite serves its sources; the first one is copied into the workspace named
        // "site".
        val site = BookSite().start()
        val source = JSONArray(URL("${site.baseUrl}/sources.json").readText()).getJSONObject(0)
        File(AiWorkspaceTool.root("site"), "a.json").writeText(source.toString())
        openChat()
        // The sessionId "site" matches the root the source file was written to above, and "白" is
        // the search key.
        send("""debugBookSource {"sessionId":"site","path":"a.json","key":"白"}""")
        waitForReply("工具返回：")
        val result = JSONObject(AiChatSession.all().single().messages[1].steps.single().result)
        // If the check fails, the whole result JSON is the failure message.
        assertTrue(result.toString(), result.getBoolean("success"))
        assertTrue(result.getJSONArray("logs").toString().contains("白云记"))
        site.stop()
    }
}
