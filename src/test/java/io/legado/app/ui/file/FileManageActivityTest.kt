/*
 * Browses the app's own files folder in `FileManageActivity`, checks that a dot-folder is hidden
 * and that back goes up a level, then shares and deletes a file through a row menu. The files are
 * written into `filesDir` on the activity thread before the UI is used. Sharing is checked on the
 * chooser intent that Robolectric records, and deleting is checked on disk after the confirm
 * dialog is accepted.
 */
package io.legado.app.ui.file

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun browsesTheAppFoldersSharesAndDeletes() {
        // The scenario stays open for the whole test so every `onActivity` step acts on the same
        // activity.
        val scenario = ActivityScenario.launch(FileManageActivity::class.java)
        lateinit var files: File
        scenario.onActivity {
            files = it.filesDir
            File(files, "a.txt").writeText("a")
            // `.backup` exists only to show that dot-named folders are left out of the listing.
            File(files, ".backup").mkdirs()
            File(files, "books").mkdirs()
            File(files, "books/b.txt").writeText("b")
        }
        // The folder path is shown as an entry; tapping it lists that folder.
        compose.onNodeWithText(files.absolutePath).performClick()
        compose.onNodeWithText("books").assertExists()
        compose.onNodeWithText(".backup").assertDoesNotExist()
        compose.onNodeWithText("books").performClick()
        compose.onNodeWithText("b.txt").assertExists()
        // back goes up one folder
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("a.txt").assertExists()
        // the row menu shares the file through the file provider
        compose.onAllNodesWithText("⋮")[1].performClick()
        compose.onNodeWithText("分享").performClick()
        scenario.onActivity {
            val chooser = shadowOf(it).nextStartedActivity
            // The chooser wraps the actual `ACTION_SEND` intent in `EXTRA_INTENT`.
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith("a.txt"))
        }
        compose.onAllNodesWithText("⋮")[1].performClick()
        compose.onNodeWithText("删除").performClick()
        scenario.onActivity {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        compose.onNodeWithText("a.txt").assertDoesNotExist()
        // The file is gone from disk, not only from the list.
        assertFalse(File(files, "a.txt").exists())
    }
}
