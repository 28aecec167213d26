/*
 * Draws one shelf entry, either as a grid cell or as a list row, from a ready BookshelfItemUi. A
 * non-null folderGroupId turns the entry into a folder tile in place of a cover. Both layouts
 * share the cover and badge helpers, so a folder never shows an unread count, and a book being
 * updated shows "更新中" in place of its count. Taps and long presses hand the whole item back to the
 * caller, which decides what they do. Colours and fonts come from a BookshelfListRenderConfig; the
 * grid cell builds its own from the theme, while the list row takes one from its caller.
 */
package io.legado.app.ui.main.bookshelf.compose

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import io.legado.app.ui.widget.compose.BookCoverImage

/** A grid cell: the cover (or a folder) with the unread count on its corner, and the name below. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BookshelfGridItem(
    item: BookshelfItemUi,
    modifier: Modifier,
    lifecycleOwner: LifecycleOwner,
    lifecycle: Lifecycle,
    onClick: (BookshelfItemUi) -> Unit,
    onLongClick: (BookshelfItemUi) -> Unit,
) {
    // The config is remembered against the current dialog style and theme palette, so it is
    // rebuilt only when one of them changes.
    val config = rememberBookshelfListRenderConfig()
    Column(
        modifier.combinedClickable(onClick = { onClick(item) }, onLongClick = { onLongClick(item) })
    ) {
        // The box fixes a 3:4 cover area, so the badge aligned to its top end sits on the cover's
        // corner.
        Box(Modifier.fillMaxWidth().aspectRatio(3f / 4f)) {
            BookshelfCover(item, Modifier.fillMaxWidth().aspectRatio(3f / 4f), lifecycleOwner, lifecycle, config)
            BookshelfBadge(item, config, Modifier.align(Alignment.TopEnd))
        }
        Text(
            item.name,
            color = config.palette.primaryText,
            fontSize = 13.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            fontFamily = config.palette.bodyFontFamily,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}

/**
 * A list row: cover, name, author, the chapter being read and the latest one, and [introLines]
 * lines of the intro. [listStyle] 1 leaves the cover out; [bookshelfLayout] 1 (compact) drops the
 * chapter lines.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BookshelfListItem(
    item: BookshelfItemUi,
    bookshelfLayout: Int,
    listStyle: Int,
    introLines: Int,
    renderConfig: BookshelfListRenderConfig,
    modifier: Modifier,
    lifecycleOwner: LifecycleOwner,
    lifecycle: Lifecycle,
    onClick: (BookshelfItemUi) -> Unit,
    onLongClick: (BookshelfItemUi) -> Unit,
) {
    val palette = renderConfig.palette
    Row(
        modifier
            .fillMaxWidth()
            .combinedClickable(onClick = { onClick(item) }, onLongClick = { onLongClick(item) })
            .padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // List style 1 leaves out the cover box; its badge is then drawn beside the name instead.
        if (listStyle != 1) {
            // The compact layout 1 uses a 48dp width and the others 66dp. Height follows from 3:4,
            // so 66dp wide gives 88dp tall.
            Box(Modifier.width(if (bookshelfLayout == 1) 48.dp else 66.dp).aspectRatio(3f / 4f)) {
                BookshelfCover(item, Modifier.fillMaxWidth().aspectRatio(3f / 4f), lifecycleOwner, lifecycle, renderConfig)
                BookshelfBadge(item, renderConfig, Modifier.align(Alignment.TopEnd))
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f, false) lets a short name take only its own width, so the style 1
                // badge sits right after it. A long name still shrinks and ellipsizes instead of
                // pushing the badge off the row.
                Text(
                    item.name,
                    color = palette.primaryText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontFamily = palette.titleFontFamily,
                    modifier = Modifier.weight(1f, false)
                )
                if (listStyle == 1) BookshelfBadge(item, renderConfig, Modifier.padding(start = 6.dp))
            }
            // Folders get no secondary lines. The author line carries the update label: author "A"
            // with an empty label trims to "A". A blank author drops the whole line, label
            // included. Layout 1 drops both chapter lines.
            val lines = if (item.folderGroupId != null) emptyList() else listOfNotNull(
                item.author.takeIf { it.isNotBlank() }?.let { "$it  ${item.lastUpdateText}".trim() },
                item.durChapterTitle?.takeIf { bookshelfLayout != 1 }?.let { "读到：$it" },
                item.latestChapterTitle?.takeIf { bookshelfLayout != 1 }?.let { "最新：$it" },
            )
            lines.forEach { BookshelfSecondaryText(it, 1, renderConfig) }
            val intro = item.intro?.trim()
            // The intro shows only when some lines are allowed and the trimmed text is not empty.
            // A whitespace-only intro therefore takes no space.
            if (introLines > 0 && !intro.isNullOrEmpty()) BookshelfSecondaryText(intro, introLines, renderConfig)
        }
    }
}

/**
 * Every secondary line shares this size, colour and body font, and ellipsizes at maxLines.
 */
@Composable
private fun BookshelfSecondaryText(text: String, maxLines: Int, config: BookshelfListRenderConfig) = Text(
    text,
    color = config.palette.secondaryText,
    fontSize = 13.sp,
    maxLines = maxLines,
    overflow = TextOverflow.Ellipsis,
    fontFamily = config.palette.bodyFontFamily
)

/** A group is a folder tile with its name; a book its cover. */
@Composable
private fun BookshelfCover(
    item: BookshelfItemUi,
    modifier: Modifier,
    lifecycleOwner: LifecycleOwner,
    lifecycle: Lifecycle,
    config: BookshelfListRenderConfig,
) {
    // A folder is drawn as a tinted tile with its name, since folders carry no cover.
    if (item.folderGroupId != null) {
        Box(
            modifier.clip(RoundedCornerShape(6.dp)).background(config.palette.accent.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center
        ) {
            Text(item.name, color = config.palette.accent, fontSize = 14.sp, maxLines = 2, modifier = Modifier.padding(6.dp))
        }
    } else {
        // fragment is passed only when the lifecycle owner is a Fragment; any other owner passes
        // null here.
        BookCoverImage(
            coverUrl = item.coverUrl,
            name = item.name,
            author = item.author,
            sourceOrigin = item.origin,
            modifier = modifier.clip(RoundedCornerShape(6.dp)),
            fragment = lifecycleOwner as? Fragment,
            lifecycle = lifecycle,
        )
    }
}

/** The unread count on the cover's corner, or "更新中" while the book updates. */
@Composable
private fun BookshelfBadge(item: BookshelfItemUi, config: BookshelfListRenderConfig, modifier: Modifier) {
    // updating takes precedence over the unread count, and it is the only badge a folder can show.
    // When neither case holds, the early return draws nothing.
    val text = when {
        item.updating -> "更新中"
        item.folderGroupId == null && item.unreadCount > 0 -> item.unreadCount.toString()
        else -> return
    }
    Text(
        text,
        color = Color.White,
        fontSize = 10.sp,
        modifier = modifier
            .padding(2.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(config.palette.accent)
            .padding(horizontal = 5.dp, vertical = 1.dp)
    )
}
