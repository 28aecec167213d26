/*
 * Checks how MainThemeBackgroundState turns the saved theme settings into a background.
 * signature(context) reads the background image name, colour and e-ink flag from the default
 * preferences, together with the image file itself. from() turns that signature into a file, an
 * animation flag and a fallback colour. The test changes the file and then the e-ink flag,
 * checking the signature or the result after each change.
 */
package io.legado.app.ui.main

import android.graphics.Color
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainThemeBackgroundStateTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    @Test
    fun backgroundFollowsTheThemeSettingsAndTheFile() {
        // The ".gif" ending is what the test expects to make the background count as animated.
        val image = File(context.filesDir, "bg.gif").apply { writeBytes(ByteArray(10)) }
        // The image is stored as a bare name, and it resolves against filesDir, as the absolute
        // path check below shows.
        prefs.edit().putString("backgroundImage", "bg.gif").putInt("backgroundColor", Color.RED).commit()
        val first = MainThemeBackgroundState.signature(context)
        MainThemeBackgroundState.from(first).run {
            assertEquals(image.absolutePath, file?.absolutePath)
            assertTrue(animated)
            assertEquals(Color.RED, fallbackColor)
        }
        // the same path with other content is another picture
        image.writeBytes(ByteArray(20))
        assertNotEquals(first, MainThemeBackgroundState.signature(context))
        // e-ink shows no picture, on white
        prefs.edit().putBoolean("eInkMode", true).commit()
        // In e-ink mode the image and colour settings are ignored, so the result has no file, no
        // animation and a white fallback colour.
        MainThemeBackgroundState.from(MainThemeBackgroundState.signature(context)).run {
            assertNull(file)
            assertFalse(animated)
            assertEquals(Color.WHITE, fallbackColor)
        }
    }
}
