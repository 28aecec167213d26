/*
 * Bundles an optional Book with its recent visual snapshot for one cover.
 */
package io.legado.app.ui.about

import io.legado.app.data.entities.Book

data class ReadRecordCoverUi(
    val book: Book?,
    val snapshot: ReadRecentVisualSnapshot,
)
