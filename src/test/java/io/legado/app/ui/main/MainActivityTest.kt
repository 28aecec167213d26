/*
 * Tests MainActivity's start-up flow and its back handling under Robolectric. The first-start test
 * walks the chain of dialogs in order: consent, then what's new, then help, then the password
 * prompt, each shown only after the previous one is clicked. Other tests refuse consent, press
 * back on the My page, and switch the shelf style through ConfigActivity. dialog() and click()
 * both idle the main looper, because each dialog is posted rather than shown at once. Tests that
 * skip the first-start prompts call passStartChecks first.
 */
package io.legado.app.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.legado.app.BuildConfig
import io.legado.app.R
import io.legado.app.help.config.LocalConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import io.legado.app.data.appDb
import io.legado.app.passStartChecks
import io.legado.app.waitFor
import io.legado.app.ui.config.ConfigActivity
import io.legado.app.ui.main.bookshelf.style1.BookshelfFragment1
import io.legado.app.ui.main.bookshelf.style2.BookshelfFragment2
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * setup() drives the activity through create, start and resume and makes it visible, so the
     * first dialog is already queued when this returns.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun dialog(): AlertDialog {
        // Idling first lets a dialog posted to the main looper appear, so getLatestDialog returns
        // it rather than the one before.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.click(which: Int) {
        // After the click, idling runs whatever the dismissal posted, which is how the next dialog
        // in the chain gets shown.
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstStartAsksConsentThenShowsWhatsNewAndPassword() {
        // passStartChecks is not called here, so this is a true first start and the consent dialog
        // is expected.
        val activity = start()
        assertTrue(activity.binding.bottomControls.isShown)
        val consent = dialog()
        // the liquid glass was warmed up after the first draw
        assertTrue(activity.liquidGlassReady)
        assertEquals(activity.getString(R.string.privacy_policy_msg), consent.message())
        consent.click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(LocalConfig.privacyPolicyOk)
        // Accepting consent must leave the activity running, unlike the refusal test below.
        assertFalse(activity.isFinishing)
        // the what's-new dialogs come in turn, each after the other is dismissed
        dialog().apply { assertEquals(activity.getString(R.string.update_log_msg), message()) }
            .click(DialogInterface.BUTTON_POSITIVE)
        dialog().apply { assertEquals(activity.getString(R.string.help_msg), message()) }
            .click(DialogInterface.BUTTON_POSITIVE)
        // The version code is stored only once both what's-new dialogs are confirmed, and that is
        // what stops them from coming back.
        assertEquals(BuildConfig.VERSION_CODE, LocalConfig.versionCode)
        // cancelling the password prompt goes on without one
        dialog().apply { assertEquals(activity.getString(R.string.local_password_msg), message()) }
            .click(DialogInterface.BUTTON_NEGATIVE)
        // The negative button leaves the password as an empty string.
        assertEquals("", LocalConfig.password)
        // a later start asks nothing again
        val latest = ShadowDialog.getLatestDialog()
        // This start reads the stored consent, version and password answers, so it must queue no
        // dialog.
        start()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(latest === ShadowDialog.getLatestDialog())
    }

    @Test
    fun refusingConsentClosesTheApp() {
        val activity = start()
        // Refusing consent must leave the flag false and finish the activity.
        dialog().click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(LocalConfig.privacyPolicyOk)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backOnTheMyPageAsksBeforeTheAppCloses() {
        passStartChecks()
        val activity = start()
        // This switches to the My page, where back asks before exiting instead of closing at once.
        activity.binding.sideNavMyConfigRow.performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(activity.getString(R.string.exit_app_msg), dialog().message())
        // The activity is not finishing yet; only confirming the exit dialog would close it.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theChosenShelfStyleShowsOnReturn() {
        passStartChecks()
        // A raw insert puts one group named 玄幻 into book_groups, so the folder-style shelf has a
        // folder to show. "insert or replace" does not fail if a row with the same key is already
        // there.
        appDb.openHelper.writableDatabase.execSQL("insert or replace into book_groups values (1, '玄幻', 1, 1, -1)")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The activity is paused and stopped so that it sits in the background while
        // ConfigActivity is in front, as it would when the user opens the settings.
        main.pause().stop()
        ActivityScenario.launch<ConfigActivity>(
            Intent(main.get(), ConfigActivity::class.java).putExtra(ConfigActivity.EXTRA_CONFIG, ConfigActivity.INTERFACE_CONFIG)
        ).use {
            compose.onNodeWithText("书架样式").performClick()
            // onLast picks the last of the nodes carrying this text, since the label can appear
            // more than once on the screen.
            compose.onAllNodesWithText("分组文件夹").onLast().performClick()
        }
        // Restarting and resuming the activity is the return from settings that should rebuild the
        // shelf in the new style.
        main.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one shelf fragment of either style must exist, and it must be the folder style.
        assertTrue(main.get().supportFragmentManager.fragments.single { it is BookshelfFragment1 || it is BookshelfFragment2 } is BookshelfFragment2)
        // with a folder open, back on 发现 asks before the app closes, and back on the shelf returns to its root
        waitFor { compose.onAllNodesWithText("玄幻").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("玄幻").performClick()
        // With the folder still open, the test switches to 发现 and presses back there.
        main.get().binding.sideNavDiscoveryRow.performClick()
        main.get().onBackPressedDispatcher.onBackPressed()
        // The negative button dismisses the exit prompt and keeps the app open.
        dialog().apply { assertEquals(main.get().getString(R.string.exit_app_msg), message()) }.click(DialogInterface.BUTTON_NEGATIVE)
        main.get().binding.sideNavBookshelfRow.performClick()
        // Back on the shelf closes the open folder and returns to the root list, where 玄幻 shows
        // again.
        main.get().onBackPressedDispatcher.onBackPressed()
        waitFor { compose.onAllNodesWithText("玄幻").fetchSemanticsNodes().isNotEmpty() }
        // The latest dialog is still the dismissed exit prompt, so no new prompt was shown for
        // this back press.
        assertFalse(dialog().isShowing)
    }
}
