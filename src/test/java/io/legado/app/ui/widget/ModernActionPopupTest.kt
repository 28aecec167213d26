package io.legado.app.ui.widget

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModernActionPopupTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var root: FrameLayout
    private lateinit var anchor: View

    private fun open(actions: List<ModernActionPopup.Action>): ModernActionPopup.Handle {
        lateinit var handle: ModernActionPopup.Handle
        rule.runOnUiThread {
            root = FrameLayout(rule.activity)
            anchor = Button(rule.activity).apply { text = "⋮" }
            root.addView(anchor, FrameLayout.LayoutParams(120, 120))
            rule.activity.setContentView(root)
        }
        rule.waitForIdle()
        rule.runOnUiThread { handle = ModernActionPopup.show(anchor, actions) }
        rule.waitForIdle()
        return handle
    }

    private fun popupOpen(): Boolean = (root.parent as FrameLayout).childCount > 1

    @Test
    fun toggleStaysOpenAndPlainActionRunsAfterClosing() {
        val ran = mutableListOf<String>()
        open(
            listOf(
                ModernActionPopup.Action("夜间模式", description = "跟随系统", persistent = true) { ran += "night" },
                ModernActionPopup.Action("删除") { ran += "delete" },
            )
        )
        rule.onNodeWithText("跟随系统").assertExists()
        rule.onNodeWithText("夜间模式").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("night"), ran)
        assertTrue(popupOpen())

        rule.onNodeWithText("删除").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("night", "delete"), ran)
        assertEquals(false, popupOpen())
    }

    @Test
    fun backClosesThePopup() {
        open(listOf(ModernActionPopup.Action("删除") {}))
        assertTrue(popupOpen())
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(false, popupOpen())
    }
}
