/*
 * Drives the share-note template screen under Robolectric through one Compose flow: a new template
 * is made from the built-in one, its HTML is edited and it is applied. The test first clears the
 * templates folder, then opens the screen, opens the built-in template's new-from dialog and
 * replaces the dialog's text. After saving, it presses the new card's apply button. Finally it
 * reads the stored entries straight from `ShareNoteTemplateManager` and checks them against the UI
 * steps.
 */
package io.legado.app.ui.config

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.legado.app.help.config.ShareNoteTemplateManager
import io.legado.app.idleUntil
import io.legado.app.utils.externalFiles
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The share-note template screen: new from built-in, edit, apply. */
@RunWith(RobolectricTestRunner::class)
class ShareNoteTemplateManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Polls the Compose tree through `idleUntil` until a node showing `text` exists; `runCatching`
     * turns a lookup that throws while the tree is not yet ready into `false`, so polling goes on.
     */
    private fun waitForText(text: String) =
        idleUntil { runCatching { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false) }

    @Test
    fun newFromBuiltinEditAndApply() {
        // other tests' templates stay in the shared external files folder
        splitties.init.appCtx.externalFiles.resolve("shareNoteTemplates").deleteRecursively()
        // `use` closes the scenario when the block ends, including when an assertion fails.
        ActivityScenario.launch(ShareNoteTemplateManageActivity::class.java).use {
            // The built-in card's name appearing means the list has loaded, so the menu taps below
            // have something to act on.
            waitForText("简约卡片")
            compose.onNodeWithText("摘录分享模板").performClick()
            compose.onNodeWithText("从内置模板新建").performClick()
            waitForText("OK")
            // The dialog holds one text field, so `hasSetTextAction` finds it without a label; it
            // is cleared first so the input is not appended to the built-in HTML.
            compose.onNode(hasSetTextAction()).performTextClearance()
            // The `<title>` text, 夜读, is what the next wait and the name assertion look for, so it
            // becomes the new template's name.
            compose.onNode(hasSetTextAction()).performTextInput("<html><head><title>夜读</title></head><body id=\"text\"></body></html>")
            compose.onNodeWithText("OK").performClick()
            waitForText("夜读")
            // Index 1 is the second 应用 button, the new template's card, since the stored list puts
            // the built-in entry first.
            compose.onAllNodesWithText("应用")[1].performClick()
            // `runBlocking` waits for the loader's result on the test thread; `getOrThrow`
            // rethrows any failure, so the test fails on it.
            val saved = runCatching { kotlinx.coroutines.runBlocking { ShareNoteTemplateManager.loadEntries() } }.getOrThrow()
            assertEquals(listOf("简约卡片", "夜读"), saved.map { it.meta.name })
            // The id of the second stored entry must be the active one, which shows that the tap
            // at 应用 applied the new template.
            assertEquals(saved[1].meta.id, ShareNoteTemplateManager.activeId())
        }
    }
}
