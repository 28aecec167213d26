/*
 * A single test walks the read-aloud audio manager, starting from an empty database. It imports
 * two files from one multi-pick, creates a group, moves one track into it, exports a zip, and
 * imports that zip under the other type. Every system picker is answered by pick. Asynchronous
 * work is awaited through idleUntil, watching toasts or readAloudBgmDao.
 */
package io.legado.app.ui.book.read.config

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import io.legado.app.data.appDb
import io.legado.app.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile

/** The read-aloud audio library: import, group, move, export and import a package. */
@RunWith(RobolectricTestRunner::class)
class ReadAloudBgmManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Pops the last startActivityForResult request and answers it with RESULT_OK and the given
     * data, as a picker would. It must follow the click that started the request.
     */
    private fun pick(activity: Activity, data: Intent) {
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    @Test
    fun importsGroupsMovesAndExports() {
        // Clearing every table means the counts and single() calls below see only this test's
        // rows.
        appDb.clearAllTables()
        val dir = Files.createTempDirectory("audio").toFile()
        val rain = File(dir, "rain.wav").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val wind = File(dir, "wind.wav").apply { writeBytes(byteArrayOf(4, 5)) }
        val activity = Robolectric.buildActivity(ReadAloudBgmManageActivity::class.java).setup().get()
        val dao = appDb.readAloudBgmDao

        compose.onNodeWithText("导入音频").performClick()
        // Two URIs in clipData form a multi-select result, and both are imported as "bgm".
        pick(activity, Intent().apply {
            clipData = ClipData.newRawUri(null, Uri.fromFile(rain)).apply { addItem(ClipData.Item(Uri.fromFile(wind))) }
        })
        idleUntil { ShadowToast.getTextOfLatestToast() == "已导入 2 个背景音乐" }
        // Both tracks are enabled and listed in the order they were picked.
        assertEquals(listOf("rain.wav", "wind.wav"), dao.enabledTracksByType("bgm").map { File(it.filePath).name })

        compose.onNodeWithText("新建分组").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("雨声")
        compose.onNodeWithText("OK").performClick()
        idleUntil { dao.groupsByType("bgm").isNotEmpty() }
        // single() requires that exactly one group exists.
        val group = dao.groupsByType("bgm").single()
        assertEquals("雨声", group.name)

        compose.onNodeWithText("rain.wav").assertExists()
        // The first toggle selects rain.wav's row.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.onNodeWithText("移动到分组").performClick()
        // Once the move dialog is open, several nodes show "雨声"; the last one is clicked.
        compose.onAllNodesWithText("雨声").onLast().performClick()
        idleUntil { dao.enabledTracksByType("bgm").first().groupId == group.id }
        // rain.wav is now in the group, and wind.wav keeps groupId 0.
        assertEquals(listOf(group.id, 0L), dao.enabledTracksByType("bgm").map { it.groupId })

        val zip = File(dir, "out.zip")
        compose.onNodeWithText("导出音频包").performClick()
        pick(activity, Intent().setData(Uri.fromFile(zip)))
        idleUntil { ShadowToast.getTextOfLatestToast() == "已导出音频包" }
        // Grouped tracks go under a folder named after their group, and ungrouped tracks go to the
        // zip root.
        assertEquals(setOf("雨声/rain.wav", "wind.wav"), ZipFile(zip).use { z -> z.entries().toList().map { it.name }.toSet() })

        // the package goes into the other type, its folder becoming a group there
        compose.onNodeWithText("音效").performClick()
        compose.onNodeWithText("导入音频包").performClick()
        pick(activity, Intent().setData(Uri.fromFile(zip)))
        compose.onNodeWithText("替换原有音频").performClick()
        // Both entries of the package are imported as effects.
        idleUntil { ShadowToast.getTextOfLatestToast() == "已导入 2 个音效" }
        val effects = dao.enabledTracksByType("effect")
        assertEquals(2, effects.size)
        // The zip's "雨声" folder becomes the only effect group.
        assertEquals("雨声", dao.groupsByType("effect").single().name)
        activity.finish()
    }
}
