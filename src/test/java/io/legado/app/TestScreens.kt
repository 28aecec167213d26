package io.legado.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File

/** Draws the activity's window to target/screenshots/[name], the picture of a try (text is measured under GraphicsMode NATIVE). */
fun Activity.screenshot(name: String) {
    val view = window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    File("target/screenshots/$name").apply { parentFile!!.mkdirs() }
        .outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
