/*
 * Seeds the database with two shelf books, their recent-read entries, per-book totals and two
 * daily totals, then drives the main screen's reading-record page. seed runs before each test, and
 * it fills readRecord and readRecordDaily with raw SQL by column order. idle alternates short
 * sleeps with draining the main looper, so work posted back from other threads reaches the UI.
 * openPage waits for 三体's total, 5400000 ms shown as 1小时30分钟, before any test checks rows. The
 * tests cover deleting each kind of row by long-press, switching pages from the sidebar, and the
 * component settings dialog.
 */
package io.legado.app.ui.main.readrecord

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import android.view.View
import androidx.preference.PreferenceManager
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTouchInput
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.ReadRecentBook
import io.legado.app.passStartChecks
import io.legado.app.ui.about.ReadRecordComponentType
import io.legado.app.ui.about.ReadRecordComponents
import io.legado.app.ui.about.ReadRecordWidgetStore
import io.legado.app.ui.main.MainActivity
import io.legado.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import splitties.init.appCtx
import java.time.LocalDate

/** The reading-record page of the main screen, with records the test puts into the database. */
@RunWith(RobolectricTestRunner::class)
class ReadRecordTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * ISO dates as strings, the same form inserted into readRecordDaily and looked for as row
     * text.
     */
    private val today = LocalDate.now().toString()
    private val yesterday = LocalDate.now().minusDays(1).toString()

    @Before
    fun seed() {
        passStartChecks()
        appDb.clearAllTables()
        appDb.bookDao.insert(Book("u1", name = "三体", author = "刘慈欣"), Book("u2", name = "活着", author = "余华"))
        appDb.readRecentBookDao.insert(ReadRecentBook("u1", 2000))
        appDb.readRecentBookDao.insert(ReadRecentBook("u2", 1000))
        // 5400000 ms is 90 minutes, shown as 1小时30分钟; 600000 ms is 10 minutes.
        sql("insert into readRecord values ('三体', 5400000, 1)")
        sql("insert into readRecord values ('活着', 600000, 1)")
        // 3600000 ms is 60 minutes, shown as 1小时0分钟; yesterday gets 1200000 ms, 20 minutes.
        sql("insert into readRecordDaily values ('$today', 3600000)")
        sql("insert into readRecordDaily values ('$yesterday', 1200000)")
    }

    private fun sql(sql: String) = appDb.openHelper.writableDatabase.execSQL(sql)

    /**
     * Sixteen rounds of 50 ms, about 800 ms in all, each followed by running whatever the main
     * looper has queued.
     */
    private fun idle() = repeat(16) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the main screen and taps the reading record's row. */
    private fun openPage(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        activity.binding.sideNavReadRecordRow.performClick()
        // The page counts as loaded once 三体's 90-minute total is on screen.
        waitFor { shown("1小时30分钟") }
        return activity
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Long-presses the first row showing [text] and confirms the delete. */
    private fun delete(text: String) {
        // onFirst is used because the same text can stand in more than one row.
        compose.onAllNodesWithText(text).onFirst().performTouchInput { longClick() }
        // Idling first lets the confirm dialog appear before it is taken as the latest dialog.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun showsTheRecordsAndEachDeleteRemovesItsRow() {
        openPage()
        assertTrue(shown("1小时30分钟"))
        assertTrue(shown("1小时0分钟"))
        assertTrue(shown("余华"))
        // a day
        delete(yesterday)
        waitFor { !shown(yesterday) }
        assertEquals(listOf(today), appDb.readRecordDailyDao.all().map { it.date })
        // a ranked book
        delete("1小时30分钟")
        waitFor { appDb.readRecordDao.all().size == 1 }
        assertEquals(listOf("活着"), appDb.readRecordDao.all().map { it.bookName })
        // a recent book, and its widget snapshot
        delete("余华")
        waitFor { !shown("余华") }
        assertEquals(listOf("三体"), appDb.readRecentBookDao.recentBooks(10).map { it.name })
        assertEquals(listOf("u1"), ReadRecordWidgetStore.recentSnapshots().map { it.bookUrl })
        // a recent cover: the last one of 三体
        delete("三体")
        waitFor { appDb.readRecentBookDao.recentBooks(10).isEmpty() }
        assertEquals(listOf<String>(), appDb.readRecentBookDao.recentBooks(10).map { it.name })
        assertEquals(listOf<String>(), ReadRecordWidgetStore.recentSnapshots().map { it.bookUrl })
    }

    @Test
    fun sidebarRowsSwitchBetweenTheShelfAndTheRecord() {
        // commit writes the preference right away, before the activity reads it while being built.
        PreferenceManager.getDefaultSharedPreferences(appCtx).edit().putString("mainLayoutPreset", "sidebar").commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        activity.binding.run {
            assertTrue(sideNavBookshelfRow.isShown && sideNavRssRow.isShown && sideNavReadRecordRow.isShown)
            // The shelf is page 0 and the reading record is page 3 of viewPagerMain.
            assertEquals(0, viewPagerMain.currentItem)
            sideNavReadRecordRow.performClick()
            waitFor { shown("1小时30分钟") }
            assertEquals(3, viewPagerMain.currentItem)
            sideNavBookshelfRow.performClick()
            assertEquals(0, viewPagerMain.currentItem)
        }
    }

    @Test
    fun componentConfigKeepsOneOnAndHidesTheOthers() {
        val activity = openPage()
        activity.findViewById<View>(R.id.iv_component_menu)!!.performClick()
        idle()
        // turning every component off in the dialog
        ReadRecordComponentType.entries.indices.forEach { index ->
            compose.onNode(hasScrollAction() and hasAnySibling(hasText("阅读记录组件"))).performScrollToIndex(index)
            while (compose.onAllNodes(isOn()).fetchSemanticsNodes().isNotEmpty()) {
                compose.onAllNodes(isOn()).onFirst().performClick()
            }
        }
        compose.onNodeWithText("保存").performClick()
        // After saving, the daily-records panel goes hidden.
        waitFor { !activity.findViewById<View>(R.id.panel_daily_records)!!.isShown }
        // ...saves the first one on
        assertEquals(listOf(ReadRecordComponentType.GOAL_CARD), ReadRecordComponents.load().filter { it.enabled }.map { it.type })
        assertTrue(activity.findViewById<View>(R.id.panel_goal_card)!!.isShown)
        assertFalse(activity.findViewById<View>(R.id.panel_daily_records)!!.isShown)
    }
}
