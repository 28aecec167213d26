/*
 * Exercises the character manager opened from a book's info menu: the empty state, adding through
 * the editor, refusing a duplicate name, and the pinch-zoom limits of the relation graph.
 * addCharacter opens the editor from the manager's add button, fills in name, gender and age,
 * saves, and passes the editor's result back to the manager so the list refreshes. For the graph,
 * a second character and a relation are written straight to the database, and the manager is
 * recreated so it reloads them. idle and waitForText drive the main looper by hand with short
 * sleeps, giving up after a fixed number of rounds.
 */
package io.legado.app.ui.book.character

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookCharacter
import io.legado.app.data.entities.BookCharacterRelation
import io.legado.app.ui.book.info.BookInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** A book's characters from its info: add one, refuse a second of the same name, the graph's zoom bounds. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookCharacterTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun idle() {
        // Runs the main thread's queued work; the sleep gives background loads time to post their
        // results.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    private fun waitForText(text: String) {
        // 1500 rounds of at least 10 ms each allow about 15 s or more before the text is reported
        // missing.
        repeat(1500) {
            if (compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) return
            idle()
        }
        throw AssertionError(text)
    }

    /** Adds a character through the edit screen; the result code it left (0 when it stayed open). */
    private fun addCharacter(manage: BookCharacterManageActivity, name: String, gender: String): Int {
        compose.onNodeWithText("添加").performClick()
        val started = shadowOf(manage).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(BookCharacterEditActivity::class.java, started.intent).setup()
        val edit = controller.get()
        // the character loads on IO before the form is filled
        repeat(1500) { if (edit.character.bookUrl.isEmpty()) idle() }
        // The spaces around the name check that saving trims it, since the stored name is compared
        // without them.
        compose.onNode(hasSetTextAction() and hasText("角色名")).performTextInput("  $name ")
        // The gender is typed in full, and the check below expects 男 to be stored for 男性.
        compose.onNode(hasSetTextAction() and hasText("性别")).performTextInput(gender)
        // The age is stored in attributes as a labelled line, 年龄：18.
        compose.onNode(hasSetTextAction() and hasText("年龄")).performTextInput("18")
        // Clearing toasts lets the wait below stop on this save's refusal toast rather than on an
        // earlier one.
        ShadowToast.reset()
        compose.onNodeWithText("保存").performScrollTo().performClick()
        // Stops idling once the editor finishes or a toast appears, whichever comes first, for at
        // most 500 rounds.
        repeat(500) { if (!edit.isFinishing && ShadowToast.getLatestToast() == null) idle() }
        val result = if (edit.isFinishing) shadowOf(edit).resultCode else 0
        // Robolectric does not pass results between activities on its own, so the editor's result
        // is handed to the manager explicitly.
        if (edit.isFinishing) shadowOf(manage).receiveResult(started.intent, result, null)
        // Destroys the editor so that the next add starts a new one.
        controller.pause().stop().destroy()
        return result
    }

    @Test
    fun addFromInfoRefuseDuplicateAndZoomTheGraphWithinBounds() {
        appDb.clearAllTables()
        appDb.bookDao.insert(Book(bookUrl = "local://武动.txt", origin = "local", name = "武动乾坤", author = "天蚕土豆"))
        val info = Robolectric.buildActivity(BookInfoActivity::class.java, Intent().putExtra("bookUrl", "local://武动.txt")).setup().get()
        repeat(500) { if (info.viewModel.bookData.value == null) idle() }
        info.binding.titleBar.toolbar.menu.performIdentifierAction(R.id.menu_characters, 0)
        val manageController = Robolectric.buildActivity(BookCharacterManageActivity::class.java, shadowOf(info).nextStartedActivity).setup()
        val manage = manageController.get()
        waitForText("还没有角色，先添加主角或重要角色。")

        assertEquals(Activity.RESULT_OK, addCharacter(manage, "林动", "男性"))
        waitForText("林动")
        // Characters are keyed by name|author, not by the book URL.
        val saved = appDb.bookCharacterDao.characters("武动乾坤|天蚕土豆").single()
        assertEquals("林动", saved.name)
        assertEquals("男", saved.gender)
        assertEquals("年龄：18", saved.attributes)

        // a second 林动 of the same book is refused and nothing is written
        assertEquals(0, addCharacter(manage, "林动", "女"))
        assertEquals("本书已有名为 林动 的角色", ShadowToast.getTextOfLatestToast())
        assertEquals(1, appDb.bookCharacterDao.characters("武动乾坤|天蚕土豆").size)

        // The returned id of this second character is used as the relation's target below.
        val other = appDb.bookCharacterDao.insertCharacter(BookCharacter(bookUrl = "武动乾坤|天蚕土豆", name = "绫清竹"))
        // Raw SQL links the saved character to the new one with strength 3, so the graph gets an
        // edge.
        appDb.openHelper.writableDatabase.execSQL(
            "insert into book_character_relations (bookUrl, fromId, toId, label, strength) values (?, ?, ?, ?, ?)",
            arrayOf("武动乾坤|天蚕土豆", saved.id, other, "道侣", 3)
        )
        // Recreating the manager makes it load the character and the relation written behind its
        // back.
        manageController.recreate()
        waitForText("关系图")
        compose.onNodeWithText("关系图").performClick()
        waitForText("绫清竹")
        val graph = compose.onNodeWithTag("characterGraph")
        // The graph exposes its zoom as a state description, a percentage string.
        fun zoom() = graph.fetchSemanticsNode().config[SemanticsProperties.StateDescription]
        val fit = zoom()
        // Spreading the fingers from 20 px to 600 px apart is a 30-fold pinch, and the zoom stops
        // at 240% instead of following it.
        graph.performTouchInput { pinch(center - Offset(10f, 0f), center - Offset(300f, 0f), center + Offset(10f, 0f), center + Offset(300f, 0f)) }
        compose.waitForIdle()
        assertEquals("240%", zoom())
        // Pinching from 300 px to 10 px apart zooms out, and the zoom stops at the fit value
        // rather than going below it.
        graph.performTouchInput { pinch(center - Offset(150f, 0f), center - Offset(5f, 0f), center + Offset(150f, 0f), center + Offset(5f, 0f)) }
        compose.waitForIdle()
        assertEquals(fit, zoom())
    }
}
