/*
 * Shows a search result as a card that grows from the tapped item's bounds into a centered,
 * dialog-sized panel, and shrinks back when dismissed. One Animatable progress value, from 0 to 1,
 * drives the position, size, corner radius, scrim darkness and content fade; it restarts whenever
 * the book's preview key changes. A scrim tap, the close button or a system back press all run
 * dismiss, which reverses the animation and then calls onDismissed. Open and dismiss share one
 * closing flag, so after either has run the other does nothing. While closing, a cover image fades
 * in over the details, so the shrinking card ends up looking like a cover.
 */
package io.legado.app.ui.widget.compose

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import io.legado.app.R
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.config.AppConfig
import io.legado.app.lib.theme.getBottomBackground
import io.legado.app.lib.theme.rememberThemeUiPalette
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig
import io.legado.app.ui.widget.image.CoverImageView
import io.legado.app.utils.BookIntroUtils
import io.legado.app.utils.ColorUtils
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The emphasized curve drives the 280 ms open animation; the standard curve drives the 190 ms
 * close.
 */
private val SearchBookPreviewEmphasizedEasing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
private val SearchBookPreviewStandardEasing = CubicBezierEasing(0.2f, 0f, 0.2f, 1f)

@Composable
fun SearchBookPreviewOverlay(
    state: SearchBookPreviewState?,
    renderConfig: BookshelfListRenderConfig,
    fragment: Fragment?,
    lifecycle: Lifecycle?,
    onDismissed: () -> Unit,
    onOpen: (SearchBook) -> Unit,
    modifier: Modifier = Modifier
) {
    // With no state, nothing is composed, so no back callback is registered either.
    if (state == null) return
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val key = previewKey(state.book)
    // Both values are keyed on the preview key, so a different book gets a fresh progress at 0 and
    // a cleared closing flag.
    val progress = remember(key) { Animatable(0f) }
    val closing = remember(key) { mutableStateOf(false) }

    LaunchedEffect(key) {
        // Snapping first makes every new key start from the collapsed origin rect.
        progress.snapTo(0f)
        progress.animateTo(
            1f,
            tween(durationMillis = 280, easing = SearchBookPreviewEmphasizedEasing)
        )
    }

    // The closing guard makes repeated scrim taps, close clicks or back presses run only one
    // reverse animation and call onDismissed at most once. onDismissed runs after animateTo
    // returns, so if the scope is cancelled because the overlay leaves composition, it is not
    // called.
    fun dismiss() {
        if (closing.value) return
        closing.value = true
        scope.launch {
            progress.animateTo(
                0f,
                tween(durationMillis = 190, easing = SearchBookPreviewStandardEasing)
            )
            onDismissed()
        }
    }

    // The callback stays enabled for as long as the overlay is shown, so back presses during
    // closing are still consumed, and dismiss then returns early.
    SearchBookPreviewBackHandler(enabled = true, onBack = ::dismiss)

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val containerWidth = with(density) { maxWidth.toPx() }
        val containerHeight = with(density) { maxHeight.toPx() }
        val horizontalMarginPx = with(density) { 18.dp.toPx() }
        val dialogMaxHeightPx = with(density) { 350.dp.toPx() }
        val dialogMaxWidthPx = with(density) { 430.dp.toPx() }
        // For a 360dp-wide container: 360 − 36 = 324, under the 430dp cap and above the 280dp
        // floor, so 324dp. For a 300dp container, 264 is raised to 280, and the side margins
        // shrink to 10dp each.
        val targetWidth =
            minOf(containerWidth - horizontalMarginPx * 2f, dialogMaxWidthPx)
                .coerceAtLeast(with(density) { 280.dp.toPx() })
        // The floor is applied after the cap, so for an 800dp-tall container: min(708, 350) =
        // 350dp, while a 360dp one gives 268, raised to 304.
        val targetHeight =
            minOf(containerHeight - with(density) { 92.dp.toPx() }, dialogMaxHeightPx)
                .coerceAtLeast(with(density) { 304.dp.toPx() })
        // If the floor makes the target larger than the container, these offsets go negative and
        // the panel overflows on both sides equally.
        val targetLeft = (containerWidth - targetWidth) / 2f
        val targetTop = (containerHeight - targetHeight) / 2f
        // Centered cover-sized start rect, used when the origin bounds are missing or too small
        val fallbackCardWidth = with(density) { 88.dp.toPx() }
        val fallbackCardHeight = with(density) { 120.dp.toPx() }
        val fallbackOrigin =
            Rect(
                left = containerWidth / 2f - fallbackCardWidth / 2f,
                top = containerHeight / 2f - fallbackCardHeight / 2f,
                right = containerWidth / 2f + fallbackCardWidth / 2f,
                bottom = containerHeight / 2f + fallbackCardHeight / 2f
            )
        // Bounds 8px or smaller in either dimension are treated the same as absent.
        val origin = state.originBounds
            ?.takeIf { it.width > 8f && it.height > 8f }
            ?: fallbackOrigin

        // Clamping keeps the geometry between origin and target, and keeps every derived alpha in
        // range.
        val p = progress.value.coerceIn(0f, 1f)
        val animatedLeft = origin.left.lerp(targetLeft, p)
        val animatedTop = origin.top.lerp(targetTop, p)
        val animatedWidth = origin.width.lerp(targetWidth, p)
        val animatedHeight = origin.height.lerp(targetHeight, p)
        // The corner radius goes from 7px on the cover-sized card to the palette's panel radius,
        // converted to px, at full size.
        val panelRadius = 7f.lerp(with(density) { renderConfig.palette.panelRadius.toPx() }, p)
        // Details stay invisible for the first 16% of progress, then fade in linearly; for
        // example, p = 0.58 gives (0.58 − 0.16) / 0.84 = 0.5.
        val contentAlpha = ((p - 0.16f) / 0.84f).coerceIn(0f, 1f)
        val panelColor = rememberDialogLikePanelColor()

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The scrim darkens to at most 42% black, and tapping anywhere outside the panel
            // dismisses.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = p * 0.42f))
                    .clickable(onClick = ::dismiss)
            )
            // Position is applied in whole pixels through offset, while size is converted back to
            // dp because width and height take dp.
            Box(
                modifier = Modifier
                    .offset { IntOffset(animatedLeft.roundToInt(), animatedTop.roundToInt()) }
                    .width(with(density) { animatedWidth.toDp() })
                    .height(with(density) { animatedHeight.toDp() })
                    .clip(RoundedCornerShape(with(density) { panelRadius.toDp() }))
                    // Swallows clicks so they don't reach the scrim
                    .clickable(onClick = {}),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .appSettingPanelBackground(
                            panelColor,
                            renderConfig.panelImage,
                            renderConfig.palette.borderColor,
                            panelRadius
                        )
                )
                // onOpen sets closing so that a second tap, or a later dismiss, does nothing. No
                // reverse animation runs here, and the cover layer below composes but stays at
                // zero alpha while progress remains 1.
                SearchBookPreviewContent(
                    book = state.book,
                    config = renderConfig,
                    fragment = fragment,
                    lifecycle = lifecycle,
                    detailsAlpha = contentAlpha,
                    onClose = ::dismiss,
                    onOpen = {
                        if (!closing.value) {
                            closing.value = true
                            onOpen(state.book)
                        }
                    }
                )
                // The cover's alpha mirrors the details' alpha: it is fully opaque once p drops to
                // 0.16 or below, so the card ends its collapse as a plain cover.
                if (closing.value) {
                    BookCoverImage(
                        state.book.coverUrl, state.book.name, state.book.author, state.book.origin,
                        Modifier
                            .matchParentSize()
                            .graphicsLayer { alpha = (1f - contentAlpha).coerceIn(0f, 1f) },
                        CoverImageView.CoverStyle.PREVIEW,
                        fragment = fragment,
                        lifecycle = lifecycle,
                        drawBookName = true,
                        drawBookAuthor = true
                    )
                }
            }
        }
    }
}

/**
 * Lays out the cover and title block, the intro and two action buttons in a padded column. The
 * whole column fades together through detailsAlpha, set by the overlay.
 */
@Composable
private fun SearchBookPreviewContent(
    book: SearchBook,
    config: BookshelfListRenderConfig,
    fragment: Fragment?,
    lifecycle: Lifecycle?,
    detailsAlpha: Float,
    onClose: () -> Unit,
    onOpen: () -> Unit
) {
    val context = LocalContext.current
    val palette = config.palette

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(18.dp)
            .graphicsLayer { alpha = detailsAlpha },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 98dp width at a 0.75 aspect ratio gives a cover about 130.7dp tall.
            Box(
                modifier = Modifier
                    .width(98.dp)
                    .aspectRatio(0.75f),
                contentAlignment = Alignment.TopStart
            ) {
                BookCoverImage(
                    book.coverUrl, book.name, book.author, book.origin,
                    Modifier.fillMaxSize(),
                    CoverImageView.CoverStyle.PREVIEW,
                    fragment = fragment,
                    lifecycle = lifecycle,
                    drawBookName = true,
                    drawBookAuthor = true
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = book.name,
                    color = palette.primaryText,
                    fontSize = 21.sp,
                    lineHeight = 25.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = palette.titleFontFamily,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Blank entries are dropped, so a missing author, source name or latest chapter
                // leaves no empty line; a null latest chapter becomes empty first and is then
                // removed.
                listOf(book.author, book.originName, book.latestChapterTitle.orEmpty())
                    .filter { it.isNotBlank() }
                    .take(3)
                    .forEach { text ->
                        Text(
                            text = text,
                            color = palette.secondaryText,
                            fontSize = 13.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            fontFamily = palette.bodyFontFamily
                        )
                    }
            }
        }
        Spacer(Modifier.height(13.dp))
        // The intro is recomputed only when book.intro changes; when listIntro returns null, a
        // string resource placeholder is shown instead.
        val intro = remember(book.intro) {
            BookIntroUtils.listIntro(book.intro)
                ?: context.getString(R.string.intro_show_null)
        }
        // At the default font scale, 4 lines of 21sp equal the 84dp height cap; at larger font
        // scales, the cap cuts the text off before 4 lines.
        Text(
            text = intro,
            color = palette.primaryText.copy(alpha = 0.86f),
            fontSize = 14.sp,
            lineHeight = 21.sp,
            softWrap = true,
            maxLines = 4,
            overflow = TextOverflow.Ellipsis,
            fontFamily = palette.bodyFontFamily,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 84.dp)
        )
        // The weighted spacer absorbs the leftover height, which pins the button row to the bottom
        // of the panel.
        Spacer(Modifier.weight(1f))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                SearchBookPreviewAction(
                    text = context.getString(R.string.close),
                    config = config,
                    primary = false,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onClose
                )
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                SearchBookPreviewAction(
                    text = context.getString(R.string.read_record_open_book_info),
                    config = config,
                    primary = true,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onOpen
                )
            }
        }
    }
}

/**
 * A 42dp-tall rounded button: primary gets an accent tint at 17% with accent text, and secondary
 * gets secondary text color at 10% with primary text.
 */
@Composable
private fun SearchBookPreviewAction(
    text: String,
    config: BookshelfListRenderConfig,
    primary: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val palette = config.palette
    Box(
        modifier = modifier
            .height(42.dp)
            .clip(RoundedCornerShape(palette.actionRadius))
            .background(
                if (primary) {
                    palette.accent.copy(alpha = 0.17f)
                } else {
                    palette.secondaryText.copy(alpha = 0.10f)
                }
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = if (primary) palette.accent else palette.primaryText,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            fontFamily = palette.bodyFontFamily
        )
    }
}

@Composable
private fun SearchBookPreviewBackHandler(enabled: Boolean, onBack: () -> Unit) {
    // If the context is not an AppCompatActivity, no callback is registered, and back presses do
    // not dismiss the overlay.
    val activity = LocalContext.current as? AppCompatActivity ?: return
    // The callback reads the latest onBack through this state, so a new lambda on recomposition
    // does not re-register the callback.
    val currentOnBack by rememberUpdatedState(onBack)
    // The dispatcher calls the most recently added enabled callback first, so this one takes
    // precedence over callbacks added earlier; it is removed when the effect is disposed or its
    // keys change.
    DisposableEffect(activity, enabled) {
        val callback = object : OnBackPressedCallback(enabled) {
            override fun handleOnBackPressed() {
                currentOnBack()
            }
        }
        activity.onBackPressedDispatcher.addCallback(callback)
        onDispose { callback.remove() }
    }
}

// Identity of the previewed book; a new key restarts the open animation
private fun previewKey(book: SearchBook): String =
    "${book.origin}|${book.bookUrl}|${book.coverUrl.orEmpty()}|${book.name}|${book.author}"

@Composable
private fun rememberDialogLikePanelColor(): Int {
    val context = LocalContext.current
    val palette = rememberThemeUiPalette()
    val dialogAlphaKey = AppConfig.dialogAlpha
    val eInkMode = AppConfig.isEInkMode
    val baseColor =
        if (palette.hasCustomCardColor) palette.cardColor
        else context.getBottomBackground()
    // palette.signature is a key so that the color is recomputed when the theme palette changes,
    // even if the base color itself is unchanged.
    return remember(
        baseColor,
        dialogAlphaKey,
        eInkMode,
        palette.signature
    ) {
        val alpha =
            if (eInkMode) {
                100
            } else {
                dialogAlphaKey.coerceIn(0, 100)
            }
        ColorUtils.withAlpha(baseColor, alpha / 100f)
    }
}

/**
 * A fraction of 0 returns the receiver and 1 returns to; for example, 10f.lerp(30f, 0.25f) = 10 +
 * 20 × 0.25 = 15.
 */
private fun Float.lerp(to: Float, fraction: Float): Float =
    this + (to - this) * fraction
