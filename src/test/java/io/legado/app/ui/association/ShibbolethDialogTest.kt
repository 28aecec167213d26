package io.legado.app.ui.association

import android.content.ClipboardManager
import android.content.Context
import android.util.Base64
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import io.legado.app.R
import io.legado.app.help.DirectLinkUpload
import io.legado.app.help.config.LocalConfig
import io.legado.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShibbolethDialogTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun httpsLinkGivesACopiedCodeAndHttpIsRefused() {
        LocalConfig.privacyPolicyOk = true
        DirectLinkUpload.expiryDate = 1_800_000_000_000L
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { it.showShibbolethDialog("https://files.example/d/theme.zip", "theme") }
        val code = String(Base64.decode("dGhlbWV8MTgwMDAwMDAwMDAwMHxmaWxlcy5leGFtcGxlL2QvdGhlbWUuemlw", Base64.URL_SAFE))
        assertEquals("theme|1800000000000|files.example/d/theme.zip", code)
        compose.onNodeWithText("dGhlbWV8MTgwMDAwMDAwMDAwMHxmaWxlcy5leGFtcGxlL2QvdGhlbWUuemlw").assertExists()
        compose.onNodeWithText("复制").performClick()
        scenario.onActivity {
            val clip = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals("dGhlbWV8MTgwMDAwMDAwMDAwMHxmaWxlcy5leGFtcGxlL2QvdGhlbWUuemlw", clip.primaryClip!!.getItemAt(0).text)
            it.showShibbolethDialog("http://files.example/d/theme.zip", "theme")
            assertEquals(it.getString(R.string.shibboleth_https_only), ShadowToast.getTextOfLatestToast())
        }
    }
}
