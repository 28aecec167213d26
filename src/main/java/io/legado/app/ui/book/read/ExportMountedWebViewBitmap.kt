/*
 * Draws an already mounted WebView into a bitmap, returning null when drawing yields none.
 */
package io.legado.app.ui.book.read

import android.graphics.Bitmap
import android.webkit.WebView

internal suspend fun exportMountedWebViewBitmap(webView: WebView): Bitmap? {
  return ShareNoteImageRenderer.drawWebViewToBitmap(webView)
}
