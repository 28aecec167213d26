package io.legado.app.ui.book.read

import java.io.File

/** Finds the reader's font for the EPUB core: a font file named by its path, else none. */
class EpubReaderFontPreparer {
    fun prepare(fontSource: String): File? =
        fontSource.takeIf { it.isNotBlank() }?.let(::File)?.takeIf { it.isFile && it.canRead() }
}
