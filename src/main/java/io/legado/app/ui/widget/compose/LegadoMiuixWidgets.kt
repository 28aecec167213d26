/*
 * Compose building blocks for dialogs and lists, all coloured from the `LegadoMiuixPalette` passed
 * in: a text button, a card that sets the default content colour, a selectable choice row, and a
 * whole-number slider. The button and the row take their corner radius from an explicit argument,
 * then the palette, then a fixed or theme value. The slider splits its work in two.
 * `StepperSliderPointerHandler` receives the range and state holders for the latest value and
 * callback, and is installed as the pointer-input block. The composable itself only draws the
 * track and thumb from the current value.
 */
package io.legado.app.ui.widget.compose

import android.annotation.SuppressLint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.lib.theme.composeActionRadius

/**
 * A text button of the dialogs: accent-filled when [primary], a soft grey otherwise.
 */
@Composable
fun LegadoMiuixActionButton(
    text: String,
    palette: LegadoMiuixPalette,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    cornerRadius: Dp? = null,
    minHeight: Dp = 40.dp,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
) {
    // The radius is chosen in order: explicit argument, then the palette's nullable radius, then
    // the theme radius of the context. A palette without a radius therefore still gives rounded
    // corners.
    val radius = cornerRadius ?: palette.actionRadius ?: LocalContext.current.composeActionRadius()
    // Clip comes before background and clickable, so the fill and the press ripple stay inside the
    // rounded shape. Padding comes last, so the whole pill is the touch target while the text is
    // inset.
    Box(
        modifier = modifier
            .heightIn(min = minHeight)
            .clip(RoundedCornerShape(radius))
            .background(if (primary) palette.accent else palette.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(contentPadding),
        contentAlignment = Alignment.Center
    ) {
        // One line with an ellipsis keeps a long label from growing the button taller than its
        // content needs.
        Text(
            text = text,
            color = if (primary) palette.onAccent else palette.primaryText,
            fontSize = 15.sp,
            fontWeight = if (primary) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * A rounded panel of [containerColor] whose content draws in [contentColor].
 */
@Composable
fun LegadoMiuixCard(
    modifier: Modifier = Modifier,
    containerColor: Color,
    contentColor: Color,
    shape: Dp,
    padding: PaddingValues,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Material3 text and icons with no explicit colour pick up `LocalContentColor`. Children that
    // pass their own colour ignore `contentColor`.
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        Column(
            modifier = modifier
                .clip(RoundedCornerShape(shape))
                .background(containerColor)
                .padding(padding),
            content = content
        )
    }
}

/**
 * One row of a choice list: a radio mark (when [showRadio]), an optional drawable named
 * [iconName], the title and an optional [supporting] line.
 */
@SuppressLint("DiscouragedApi")
@Composable
fun LegadoMiuixChoiceRow(
    title: String,
    selected: Boolean,
    palette: LegadoMiuixPalette,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    supporting: String? = null,
    iconName: String? = null,
    rowHeight: Dp = 48.dp,
    compactBottomSpacing: Boolean = false,
    showRadio: Boolean = true,
    enabled: Boolean = true,
    textAlign: TextAlign = TextAlign.Start,
) {
    val context = LocalContext.current
    // `getIdentifier` looks a drawable up by name, so it only reruns when `iconName` changes. It
    // returns 0 for an unknown name, and a null name also maps to 0; either way 0 hides the icon
    // below.
    val iconRes = remember(iconName) {
        iconName?.let { context.resources.getIdentifier(it, "drawable", context.packageName) } ?: 0
    }
    // Bottom padding is applied before clip and background, so the 6dp gap (2dp when compact)
    // stays outside the highlight. Alpha comes after clickable, so a disabled row fades to 45% and
    // ignores taps. A selected row gets the accent at 12% opacity behind it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = if (compactBottomSpacing) 2.dp else 6.dp)
            .heightIn(min = rowHeight)
            .clip(RoundedCornerShape(palette.actionRadius ?: 10.dp))
            .background(if (selected) palette.accent.copy(alpha = 0.12f) else Color.Transparent)
            .clickable(enabled = enabled, onClick = onClick)
            .alpha(if (enabled) 1f else 0.45f)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        if (iconRes != 0) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                colorFilter = ColorFilter.tint(palette.primaryText)
            )
        }
        // The text column takes all remaining width, so the radio stays at the end and long titles
        // wrap to at most two lines.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = if (selected) palette.accent else palette.primaryText,
                fontSize = 15.sp,
                textAlign = textAlign,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Null and blank supporting texts are both skipped, so no empty second line takes up
            // height.
            if (!supporting.isNullOrBlank()) {
                Text(
                    text = supporting,
                    modifier = Modifier.fillMaxWidth(),
                    color = palette.secondaryText,
                    fontSize = 12.sp,
                    textAlign = textAlign,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        if (showRadio) {
            // `onClick` is null, so the radio is only a mark and is not a separate touch target.
            // The row's clickable handles the tap, so a press is not handled twice.
            RadioButton(
                selected = selected,
                onClick = null,
                enabled = enabled,
                colors = RadioButtonDefaults.colors(
                    selectedColor = palette.accent,
                    unselectedColor = palette.secondaryText
                )
            )
        }
    }
}

/**
 * A slider over whole numbers: a tap near either end steps by one, a tap elsewhere jumps there,
 * and a horizontal drag moves the thumb.
 */
@Composable
fun AppThemedStepperSlider(
    value: Int,
    range: IntRange,
    onValueChange: (Int) -> Unit,
    palette: LegadoMiuixPalette,
    modifier: Modifier = Modifier,
) {
    // The 28dp end zone is converted to pixels here. A density change alters this value and
    // rebuilds the handler below.
    val endpointWidthPx = with(LocalDensity.current) { 28.dp.toPx() }
    // These holders let the handler, created once per range, read the newest value and callback
    // without being rebuilt on every recomposition. The finished callback is fixed to null here.
    val latestValue = rememberUpdatedState(value)
    val latestOnValueChange = rememberUpdatedState(onValueChange)
    val latestOnValueChangeFinished = rememberUpdatedState<(() -> Unit)?>(null)
    // Keyed on range and end-zone width, so a new range rebuilds the handler. The handler is
    // passed as both the key and the gesture block of `pointerInput`, so replacing it restarts
    // input handling.
    val handler = remember(range, endpointWidthPx) {
        StepperSliderPointerHandler(
            enabled = true,
            endpointWidthPx = endpointWidthPx,
            safeStep = 1,
            range = range,
            latestValue = latestValue,
            latestOnValueChange = latestOnValueChange,
            latestOnValueChangeFinished = latestOnValueChangeFinished
        )
    }
    // `current` is read inside the draw lambda, so the canvas draws with the latest value.
    val current by latestValue
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(32.dp)
            .pointerInput(handler, handler),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.matchParentSize()) {
            val radius = size.height / 2f
            // Span is at least 1, so a one-value range such as 5..5 does not divide by zero.
            // Fraction is clamped, so a value outside the range pins the thumb to an end; for
            // 0..10 and value 4, fraction is 0.4.
            val span = (range.last - range.first).coerceAtLeast(1)
            val fraction = ((current - range.first).toFloat() / span).coerceIn(0f, 1f)
            // The track is 28% of the height, centred vertically; at 32dp tall that is about 9dp.
            val trackHeight = size.height * 0.28f
            val trackTop = (size.height - trackHeight) / 2f
            drawRoundRect(
                color = palette.surfaceVariant,
                topLeft = Offset(0f, trackTop),
                size = Size(size.width, trackHeight),
                cornerRadius = CornerRadius(trackHeight / 2f)
            )
            // The thumb centre runs from one radius in to one radius short of the right edge, so
            // the circle never overflows. For width 200 and height 32: radius 16, start 16, end
            // 184, and fraction 0.4 puts the thumb at 83.2. On views narrower than the thumb,
            // start is capped at half the width and end never drops below start.
            val start = radius.coerceAtMost(size.width / 2f)
            val end = (size.width - radius).coerceAtLeast(start)
            val thumbX = start + (end - start) * fraction
            // The filled part runs from the left edge to the thumb centre.
            drawRoundRect(
                color = palette.accent,
                topLeft = Offset(0f, trackTop),
                size = Size(thumbX, trackHeight),
                cornerRadius = CornerRadius(trackHeight / 2f)
            )
            // An accent disc 0.8 of the half-height, with a small dot in the on-accent colour at
            // its centre.
            drawCircle(color = palette.accent, radius = radius * 0.8f, center = Offset(thumbX, size.height / 2f))
            drawCircle(color = palette.onAccent, radius = radius * 0.35f, center = Offset(thumbX, size.height / 2f))
        }
    }
}
