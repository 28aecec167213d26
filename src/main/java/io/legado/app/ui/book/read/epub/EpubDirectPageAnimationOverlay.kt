package io.legado.app.ui.book.read.epub

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

/** The outgoing page, held over the WebView while the next chapter's page draws. */
class EpubDirectPageAnimationOverlay(context: Context, private var sourceBitmap: Bitmap?) : ImageView(context) {
    init {
        scaleType = ScaleType.FIT_XY
        setImageBitmap(sourceBitmap)
    }

    /** Hands the source picture to the caller; the overlay no longer shows it. */
    fun takeSourceBitmap(): Bitmap? {
        val bitmap = sourceBitmap
        sourceBitmap = null
        setImageBitmap(null)
        return bitmap
    }
}
