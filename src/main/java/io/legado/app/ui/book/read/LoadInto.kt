/*
 * Loads a template and payload into a WebView, then measures, sizes and draws it for capture.
 */
package io.legado.app.ui.book.read

import android.webkit.WebView
import io.legado.app.help.config.ShareNoteTemplateManager
import io.legado.app.utils.GSON

internal suspend fun loadInto(
  targetWidth: Int,
  webView: WebView,
  entry: ShareNoteTemplateManager.Entry,
  payload: ShareNoteImageRenderer.Payload,
  style: ShareNoteTemplateManager.ShareStyle
): ShareNoteImageRenderer.CaptureSize {
  // Clamp the requested width first: for example, 2000 becomes 1080 and 100 becomes 240.
  val width = targetWidth.coerceIn(240, 1080)
  val payloadJson = GSON.toJson(payload)
  ShareNoteImageRenderer.loadHtml(webView, entry, payloadJson, width, style)

  val viewportHeight = ShareNoteImageRenderer.captureViewportHeight(entry)
  val measured = ShareNoteImageRenderer.evaluateCaptureSize(webView, width, viewportHeight)
  // A measured height of 20000 is capped at 16000.
  val captureHeight = measured.height.coerceIn(180, 16000)
  ShareNoteImageRenderer.layoutWebView(webView, width, captureHeight)
  // Layout must come before this wait so the drawn frame uses the final size.
  ShareNoteImageRenderer.waitForDraw()
  return measured.copy(width = width, height = captureHeight)
}
