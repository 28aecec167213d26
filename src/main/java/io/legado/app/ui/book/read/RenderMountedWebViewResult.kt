/*
 * Renders a note into a PNG file on a WebView the caller already holds, through the renderer's
 * fallback path.
 */
package io.legado.app.ui.book.read

import android.content.Context
import android.webkit.WebView
import io.legado.app.help.config.ShareNoteTemplateManager

internal suspend fun renderMountedWebViewResult(
  context: Context,
  webView: WebView,
  entry: ShareNoteTemplateManager.Entry,
  payload: ShareNoteImageRenderer.Payload,
  targetWidth: Int,
  style: ShareNoteTemplateManager.ShareStyle
): ShareNoteImageRenderer.RenderResult {
  // Since attachedWidth is omitted, the renderer's default for it applies.
  return ShareNoteImageRenderer.renderHtmlToPngFileWithFallback(
      context,
      webView,
      entry,
      payload,
      targetWidth = targetWidth,
      style = style
  )
}
