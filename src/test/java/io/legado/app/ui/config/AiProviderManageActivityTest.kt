/*
 * Reaches the provider screen the way a user does: from the chat activity's model picker dialog,
 * whose neutral button starts the provider activity. A new provider is pointed at a local
 * AiServer, its models are fetched, then added once by a tap and again in bulk through check
 * boxes. AppConfig's model configs are checked after each step. The server is created per test
 * instance and closed after each test.
 */
package io.legado.app.ui.config

import ai.AiServer
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.test.core.app.ActivityScenario
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.main.ai.AiChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AiProviderManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private val server = AiServer(0)

    @After
    fun tearDown() = server.close()

    @Test
    fun fetchedModelsAreAddedOneOrSeveral() {
        lateinit var intent: Intent
        val chat = ActivityScenario.launch(AiChatActivity::class.java)
        // With no model chosen, the chat screen's model label reads 未选择模型, and tapping it opens
        // the picker dialog.
        compose.onNodeWithText("未选择模型").performClick()
        chat.onActivity {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(it).nextStartedActivity
        }
        ActivityScenario.launch<AiProviderManageActivity>(intent)
        compose.onNodeWithText("服务商名称").performTextInput("本机")
        compose.onNodeWithText("接口地址").performTextInput(server.baseUrl())
        compose.onNodeWithText("获取模型").performClick()
        // Waiting for the second model's name means the fetched list has been shown.
        compose.waitUntilAtLeastOneExists(hasText(AiServer.MODELS[1]), 30_000)
        // a tap adds one model, which becomes the current one
        compose.onNodeWithText(AiServer.MODELS[0]).performClick()
        compose.waitForIdle()
        assertEquals(listOf(AiServer.MODELS[0]), AppConfig.aiModelConfigs.map { it.model })
        // The only added model also becomes the current one.
        assertEquals(AppConfig.aiModelConfigs[0].id, AppConfig.aiCurrentModelId)
        // The provider name typed above is stored with the model.
        assertEquals("本机", AppConfig.aiModelConfigs[0].providerName)
        // fetched again, the added one is flagged; the boxes pick several, the added one is skipped
        compose.onNodeWithText("获取模型").performClick()
        compose.waitUntilAtLeastOneExists(hasText("已添加"), 30_000)
        // Ticking two boxes gives the 添加 2 个 button.
        compose.onAllNodes(isToggleable()).apply { get(0).performClick(); get(1).performClick() }
        compose.onNodeWithText("添加 2 个").performClick()
        compose.waitForIdle()
        // The configs end up equal to the server's full model list in order, so the model added
        // earlier was not added twice.
        assertEquals(AiServer.MODELS, AppConfig.aiModelConfigs.map { it.model })
    }
}
