package io.legado.app.ui.widget.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import io.legado.app.ui.widget.image.CoverImageView

/**
 * A book cover in Compose, drawn by [CoverImageView]: the picture at [coverUrl], or a plain
 * cover with the name and author written on it.
 */
@Composable
fun BookCoverImage(
    coverUrl: String?,
    name: String,
    author: String,
    sourceOrigin: String?,
    modifier: Modifier = Modifier,
    coverStyle: CoverImageView.CoverStyle = CoverImageView.CoverStyle.GRID,
    fragment: Fragment? = null,
    lifecycle: Lifecycle? = null,
    drawBookName: Boolean = true,
    drawBookAuthor: Boolean = true,
    searchBook: Boolean = false,
) {
    AndroidView(
        factory = { CoverImageView(it) },
        modifier = modifier,
        update = { view ->
            view.load(
                coverUrl, name, author, sourceOrigin, coverStyle,
                fragment, lifecycle, drawBookName, drawBookAuthor, searchBook
            )
        },
        onRelease = ::releaseComposeImage
    )
}
