/*
 * Launches MainActivity and shows the shibboleth dialog for an https link. It copies the code and
 * decodes it from the clipboard as URL-safe Base64 into three fields split on |. It then shows an
 * http link and expects the https-only toast instead.
 */
package io.legado.app.ui.association

import android.content.ClipboardManager
import android.content.Context
import android.util.Base64
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import io.legado.app.R
import io.legado.app.help.config.LocalConfig
import io.legado.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        // Marks the privacy policy as accepted before MainActivity is launched.
        LocalConfig.privacyPolicyOk = true
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { it.showShibbolethDialog("https://files.example/d/theme.zip", "theme") }
        compose.onNodeWithText("复制").performClick()
        scenario.onActivity {
            val clip = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val code = clip.primaryClip!!.getItemAt(0).text.toString()
            // type, the host's expiry (a week from now) and the link without its scheme
            val (type, expiry, link) = String(Base64.decode(code, Base64.URL_SAFE)).split("|")
            assertEquals("theme" to "files.example/d/theme.zip", type to link)
            // A day is 86_400_000 ms, so the expiry must lie 518_400_000 to 604_800_000 ms after
            // the current time.
            assertTrue(expiry.toLong() - System.currentTimeMillis() in 6L * 86_400_000..7L * 86_400_000)
            // The same link over plain http gives no code, only the https-only string as the
            // latest toast.
            it.showShibbolethDialog("http://files.example/d/theme.zip", "theme")
            assertEquals(it.getString(R.string.shibboleth_https_only), ShadowToast.getTextOfLatestToast())
        }
    }
}
