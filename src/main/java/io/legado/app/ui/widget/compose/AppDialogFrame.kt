/*
 * Builds the shared pieces of the app's Compose dialogs: a panel frame, a grid of labelled stepper
 * sliders, a segmented option group, a switch row, and the text field and spacer of rule editors.
 * The pieces that draw colours read them from rememberAppDialogStyle, except the rule text field,
 * which is handed a style by its caller. No piece stores the values it shows. Each one draws the
 * value it is given and reports taps or edits through its callbacks, so the caller must keep the
 * new value and pass it back for the change to appear.
 */
package io.legado.app.ui.widget.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The panel of the app's dialogs: a title, the [content] (scrolling when [scrollable]) and a row
 * of [actions] at the bottom end, wrapping onto more rows where they don't fit.
 */
@Composable
fun AppDialogFrame(
    title: String,
    modifier: Modifier = Modifier,
    scrollable: Boolean = true,
    actions: @Composable RowScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The style is remembered per context, UI mode and dialog opacity, so reading it on every
    // recomposition returns the same object until one of those changes.
    val style = rememberAppDialogStyle()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(style.panelRadius))
            .background(style.surface)
            .padding(horizontal = 20.dp, vertical = 18.dp)
    ) {
        // The title is capped at two lines with an ellipsis, so a long title cannot push the
        // content and the actions down without limit.
        Text(
            text = title,
            color = style.primaryText,
            fontSize = 19.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = style.titleFontFamily,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(14.dp))
        // weight(1f, fill = false) lets the content shrink to leave room for the title and action
        // row when the panel's height is limited, but take only its own height when it fits;
        // without it, tall content would push the actions out of the panel. With scrollable false,
        // the content does its own scrolling, as a lazy list must, since verticalScroll would
        // measure it with unbounded height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false)
                .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
            content = content
        )
        Spacer(Modifier.height(16.dp))
        // The actions are packed at the end with 4dp between them; any that don't fit move to a
        // new row 8dp below, so long button labels wrap instead of being clipped.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.End),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            itemVerticalAlignment = Alignment.CenterVertically,
            content = actions
        )
    }
}

/** One slider of an [AppDialogSliderGrid]. */
data class AppDialogSliderItem(
    val label: String,
    val value: Int,
    val range: IntRange,
    val onValueChange: (Int) -> Unit,
)

/**
 * Labelled sliders, one per row on narrow screens and two per row on wide ones.
 */
@Composable
fun AppDialogSliderGrid(items: List<AppDialogSliderItem>) {
    val style = rememberAppDialogStyle()
    /**
     * The palette is built once per composition and shared by every slider in the grid.
     */
    val palette = style.toMiuixPalette()
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The breakpoint is the width this grid actually gets: a 600dp-wide slot gives two columns
        // and a 400dp one gives a single column.
        val columns = if (maxWidth >= 520.dp) 2 else 1
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // chunked splits the items into rows of `columns` each, so 5 items in 2 columns give
            // rows of 2, 2 and 1. An empty list draws nothing.
            items.chunked(columns).forEach { rowItems ->
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    rowItems.forEach { item ->
                        Column(Modifier.weight(1f)) {
                            Row(Modifier.fillMaxWidth()) {
                                Text(item.label, Modifier.weight(1f), style.primaryText, fontSize = 14.sp)
                                Text("${item.value}", color = style.secondaryText, fontSize = 14.sp)
                            }
                            // The slider gets the item's value, range and callback unchanged, plus
                            // the palette built from the dialog style.
                            AppThemedStepperSlider(item.value, item.range, item.onValueChange, palette)
                        }
                    }
                    // Pads a short last row with weighted spacers so its cells keep the width of a
                    // full row. With 5 items in 2 columns, the last row adds one spacer, and its
                    // single slider takes half the width instead of all of it.
                    repeat(columns - rowItems.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/**
 * A titled row of mutually exclusive options; the chosen one is highlighted.
 */
@Composable
fun AppDialogOptionGroup(
    title: String,
    options: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    val style = rememberAppDialogStyle()
    Column(Modifier.fillMaxWidth()) {
        Text(title, color = style.primaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(6.dp))
        // The track is a rounded strip in the field colour, inset by 3dp; the options sit inside
        // it as segments.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(style.actionRadius))
                .background(style.fieldSurface)
                .padding(3.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // Each option has weight 1f, so all segments are equally wide whatever their text, and
            // labels stay on one line. A selectedIndex outside the list, such as -1, highlights
            // none.
            options.forEachIndexed { index, option ->
                val selected = index == selectedIndex
                Text(
                    text = option,
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(style.actionRadius))
                        .background(if (selected) style.accent.copy(alpha = 0.18f) else Color.Transparent)
                        .clickable { onSelect(index) }
                        .padding(vertical = 8.dp),
                    color = if (selected) style.accent else style.primaryText,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                )
            }
        }
    }
}

/** A line of text with a switch at its end; tapping the row flips the switch. */
@Composable
fun AppDialogSwitchRow(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val style = rememberAppDialogStyle()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(style.actionRadius))
            .clickable { onCheckedChange(!checked) }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text, Modifier.weight(1f), style.primaryText, fontSize = 14.sp)
        // The switch reports its own toggle straight to onCheckedChange, the same callback the row
        // uses.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedTrackColor = style.accent,
                uncheckedBorderColor = style.stroke,
            )
        )
    }
}

/**
 * A labelled field of a rule editor; [onFocused] is told when it gains focus.
 */
@Composable
fun AppRuleTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    label: String,
    background: AppDialogStyle,
    onFocused: () -> Unit,
    singleLine: Boolean = false,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
) {
    // onFocusChanged fires on every focus change; the isFocused check makes onFocused run only
    // when the field holds focus. maxLines defaults to one line for singleLine fields and to no
    // limit otherwise.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { if (it.isFocused) onFocused() },
        label = { Text(label) },
        singleLine = singleLine,
        minLines = minLines,
        maxLines = maxLines,
        textStyle = TextStyle(color = background.primaryText, fontFamily = background.bodyFontFamily, fontSize = 14.sp),
        shape = RoundedCornerShape(background.actionRadius),
        colors = background.fieldColors(),
    )
}

/** The gap between two rule fields. */
@Composable
fun AppRuleFieldSpacer() {
    Spacer(Modifier.height(10.dp))
}
