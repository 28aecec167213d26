/*
 * Private WebView extension that delegates to ShareNoteImageRenderer.waitDocumentReady for this
 * view.
 */
package io.legado.app.ui.book.read

import android.webkit.WebView

private suspend fun WebView.waitUntilReady() {
    ShareNoteImageRenderer.waitDocumentReady(this)
}
