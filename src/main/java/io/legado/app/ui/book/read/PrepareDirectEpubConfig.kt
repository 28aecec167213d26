/*
 * Prepares the reader font from the given source and returns the base layout config combined with
 * that prepared font.
 */
package io.legado.app.ui.book.read

import io.legado.app.model.localBook.epubcore.layout.EpubCoreLayoutConfig

internal fun ReadBookActivity.prepareDirectEpubConfig(
    baseConfig: EpubCoreLayoutConfig,
    fontSource: String,
): EpubCoreLayoutConfig {
    val prepared = epubReaderFontPreparer.prepare(fontSource)
    return withPreparedReaderFont(baseConfig, fontSource, prepared)
}
