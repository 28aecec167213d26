/*
 * Bundles what one page load needs: tag URL, page number, source and seed.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.BookSource

internal data class SuiteDeckPageRequest(
    val tagUrl: String,
    val page: Int,
    val source: BookSource,
    val seed: Int
)
