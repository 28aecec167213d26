/*
 * Renders a template's sample payload to a PNG on a short-lived WebView that is destroyed
 * afterwards.
 */
package io.legado.app.ui.book.read

import android.content.Context
import android.view.View
import android.webkit.WebView
import io.legado.app.help.config.ShareNoteTemplateManager

internal suspend fun renderPreviewResult(
  context: Context,
  entry: ShareNoteTemplateManager.Entry,
  style: ShareNoteTemplateManager.ShareStyle
): ShareNoteImageRenderer.RenderResult {
  // This WebView is private to this call, so only this function may destroy it.
  val webView = WebView(context)
  ShareNoteImageRenderer.configureWebView(webView)
  webView.visibility = View.VISIBLE
  return try {
    val payload = ShareNoteImageRenderer.previewPayload()
    val targetWidth = ShareNoteImageRenderer.initialWidth(entry)
    // The preview passes a fixed attached width of 260.
    ShareNoteImageRenderer.renderHtmlToPngFileWithFallback(
        context = context,
        webView = webView,
        entry = entry,
        payload = payload,
        targetWidth = targetWidth,
        attachedWidth = 260,
        style = style
    )
  } finally {
    // Runs even when rendering throws, so the WebView is always stopped and destroyed.
    webView.stopLoading()
    webView.destroy()
  }
}
