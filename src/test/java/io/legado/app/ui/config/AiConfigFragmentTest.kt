/*
 * Checks the AI settings page reached from the main screen's my page. One test imports a default
 * skill from a URL served by AiServer, then imports again from a path the server answers with 404,
 * which keeps the first skill and shows an error. The other unticks a built-in tool and checks it
 * is gone from AiToolRegistry's chat tools. openAiSettings launches ConfigActivity in its own
 * scenario, which each test closes with use.
 */
package io.legado.app.ui.config

import ai.AiServer
import android.app.Application
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.legado.app.help.ai.AiToolRegistry
import io.legado.app.help.config.AppConfig
import io.legado.app.idleUntil
import io.legado.app.passStartChecks
import io.legado.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AiConfigFragmentTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /** From the main screen's my page, the AI settings row. */
    private fun openAiSettings(): ActivityScenario<ConfigActivity> {
        passStartChecks()
        // The main scenario closes as soon as the intent started by the AI settings row has been
        // captured from the application's shadow.
        val intent = ActivityScenario.launch(MainActivity::class.java).use {
            it.onActivity { main -> main.binding.sideNavMyConfigRow.performClick() }
            compose.onNodeWithText("AI 设置").performClick()
            shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        }
        // The caller owns the returned scenario and must close it.
        return ActivityScenario.launch(intent)
    }

    /** Scrolls the settings page to the row of [title] and taps it. */
    private fun tapRow(title: String) {
        // hasScrollAction must match a single node, the settings list, which is scrolled until the
        // titled row is composed.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(title))
        compose.onNodeWithText(title).performClick()
    }

    private fun importSkill(url: String) {
        tapRow("导入默认技能")
        compose.onNode(hasSetTextAction()).performTextInput(url)
        compose.onNodeWithText("OK").performClick()
        // Any toast ends the wait, success or failure, so a caller that imports twice must reset
        // toasts in between.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun theDefaultSkillIsImportedFromItsUrlAndAFailureIsShown() {
        AiServer(0).use { server ->
            openAiSettings().use {
                // The path names the skill 写作助手, which is also the name the toast and the list
                // show.
                importSkill("${server.baseUrl()}/skills/写作助手/SKILL.md")
                assertEquals("已导入技能：写作助手", ShadowToast.getTextOfLatestToast())
                val skill = AppConfig.aiSkills.single()
                // The imported skill is enabled, and its content carries the text the server
                // serves for it.
                assertTrue(skill.enabled && skill.content.contains("每次回答都以「写作助手」开头"))
                compose.onNodeWithText("写作助手").assertExists()
                // Without the reset, the wait below would end at once on the earlier success
                // toast.
                ShadowToast.reset()
                // the setting's URL now answers 404: the skill stays, the error is told
                tapRow("导入默认技能")
                // performTextInput appends, so the URL already in the field gets a trailing x, and
                // that path answers with 404.
                compose.onNode(hasSetTextAction()).performTextInput("x")
                compose.onNodeWithText("OK").performClick()
                idleUntil { ShadowToast.getTextOfLatestToast() != null }
                assertTrue(ShadowToast.getTextOfLatestToast().startsWith("导入失败："))
                // The failed import leaves the count at one skill.
                assertEquals(1, AppConfig.aiSkills.size)
            }
        }
    }

    @Test
    fun anUntickedNativeToolIsNotOfferedToTheModel() {
        openAiSettings().use {
            tapRow("内置工具")
            // Unticking 工作区 · 插入文本 and confirming removes the insertText tool, while
            // debugBookSource stays offered as a control.
            compose.onNodeWithText("工作区 · 插入文本").performClick()
            compose.onNodeWithText("确定").performClick()
            compose.waitForIdle()
            val names = AiToolRegistry.chatTools().map { it.meta.name }
            assertFalse("insertText" in names)
            assertTrue("debugBookSource" in names)
        }
    }
}
