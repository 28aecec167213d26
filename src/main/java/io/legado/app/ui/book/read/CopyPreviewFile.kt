/*
 * Moves a rendered PNG into the given file and returns it only if usable.
 */
package io.legado.app.ui.book.read

import java.io.File

internal fun copyPreviewFile(
  result: ShareNoteImageRenderer.RenderResult,
  file: File
): File? {
  result.file.copyTo(file, overwrite = true)
  result.file.delete()
  // Yields null when the copied file fails the PNG check.
  return file.takeIf { ShareNoteImageRenderer.isUsablePng(it) }
}
