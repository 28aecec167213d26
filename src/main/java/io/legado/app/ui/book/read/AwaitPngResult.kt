/*
 * Suspends on the capture bridge's await and returns its PNG result unchanged.
 */
package io.legado.app.ui.book.read

internal suspend fun awaitPngResult(bridge: ShareNoteImageRenderer.CaptureBridge): ShareNoteImageRenderer.JsPngResult {
  return bridge.await()
}
