/*
 * Starts the launcher activity under Robolectric with native graphics, lets posted work run, then
 * draws the main window and every showing dialog into one PNG and prints the visible texts of each
 * window. The looper is idled repeatedly before drawing, because results posted from background
 * threads only land when the main looper runs. Dialogs are painted over a dimmed layer and
 * centred, and their decor views are collected so their texts print after the main window's.
 */
package io.legado.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.legado.app.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The program's start under Robolectric (README): the launcher activity as a first start shows it,
 * drawn to target/screenshots/main.png, and its visible texts printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartMain {

    @Test
    fun start() {
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // has a size by the time it is drawn below.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // images load on background threads and post their results
        repeat(20) {
            // Sleeping before each idle gives background threads time to post; twenty rounds of 50
            // ms cap the wait at about one second.
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        val windows = mutableListOf(screen)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            val view = dialog.window!!.decorView
            canvas.save()
            // Alpha 0x80 is half-opaque black, dimming the main screen under each dialog.
            canvas.drawARGB(0x80, 0, 0, 0)
            // Centres the dialog: a 1080-wide screen and an 800-wide dialog give an x offset of
            // (1080 - 800) / 2 = 140.
            canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
            view.draw(canvas)
            // Undoing the translate here means each dialog is positioned from the canvas origin
            // again.
            canvas.restore()
            windows += view
        }
        val file = File("target/screenshots/main.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
        windows.forEach { printTexts(it) }
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("text: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
