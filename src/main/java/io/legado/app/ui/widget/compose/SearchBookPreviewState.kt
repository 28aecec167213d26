package io.legado.app.ui.widget.compose

import androidx.compose.ui.geometry.Rect
import io.legado.app.data.entities.SearchBook

/** A search result shown in the preview, growing out of the on-screen [originBounds] it was opened from. */
data class SearchBookPreviewState(
    val book: SearchBook,
    val originBounds: Rect?,
)
