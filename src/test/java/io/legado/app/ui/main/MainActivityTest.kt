package io.legado.app.ui.main

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.legado.app.BuildConfig
import io.legado.app.R
import io.legado.app.help.config.LocalConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun dialog(): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstStartAsksConsentThenShowsWhatsNewAndPassword() {
        val activity = start()
        assertTrue(activity.binding.bottomControls.isShown)
        val consent = dialog()
        // the liquid glass was warmed up after the first draw
        assertTrue(activity.liquidGlassReady)
        assertEquals(activity.getString(R.string.privacy_policy_msg), consent.message())
        consent.click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(LocalConfig.privacyPolicyOk)
        assertFalse(activity.isFinishing)
        // the what's-new dialogs come in turn, each after the other is dismissed
        dialog().apply { assertEquals(activity.getString(R.string.update_log_msg), message()) }
            .click(DialogInterface.BUTTON_POSITIVE)
        dialog().apply { assertEquals(activity.getString(R.string.help_msg), message()) }
            .click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(BuildConfig.VERSION_CODE, LocalConfig.versionCode)
        // cancelling the password prompt goes on without one
        dialog().apply { assertEquals(activity.getString(R.string.local_password_msg), message()) }
            .click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("", LocalConfig.password)
        // a later start asks nothing again
        val latest = ShadowDialog.getLatestDialog()
        start()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(latest === ShadowDialog.getLatestDialog())
    }

    @Test
    fun refusingConsentClosesTheApp() {
        val activity = start()
        dialog().click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(LocalConfig.privacyPolicyOk)
        assertTrue(activity.isFinishing)
    }
}
