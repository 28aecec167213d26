package io.legado.app.ui.book.read.epub

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

/** The last picture of the page, shown over a WebView that renders again after a crash. */
class EpubDirectRecoverySnapshotOverlay(context: Context, val bitmap: Bitmap) : ImageView(context) {
    init {
        scaleType = ScaleType.FIT_XY
        setImageBitmap(bitmap)
    }
}
