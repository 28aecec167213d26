/*
 * Opens the app's Compose dialogs as plain ComponentDialog windows without a fragment, and builds
 * on that a text input dialog, a choice list, an action list, and a form with text fields and
 * check boxes. showComposeDialog owns the window: it makes the background transparent, sizes the
 * width from an AppDialogSize, and shows the dialog at once, passing the dialog's dismiss to the
 * content. Each builder lays its content in an AppDialogFrame and keeps edits in remembered
 * Compose state, which it reads only when the confirming action runs. Confirming or choosing
 * dismisses the dialog first and then calls the caller's callback.
 */
package io.legado.app.ui.widget.compose

import android.content.Context
import android.graphics.Color as AndroidColor
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import androidx.activity.ComponentDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import io.legado.app.utils.applyModernWindowStyle
import kotlin.math.min

/**
 * Shows [content] in a dialog window sized by [size]; the lambda gets the function that closes
 * the dialog.
 */
internal fun Context.showComposeDialog(
    size: AppDialogSize = AppDialogSize.Form,
    content: @Composable (dismiss: () -> Unit) -> Unit,
): ComponentDialog {
    // ComponentDialog provides the lifecycle and saved-state owners that a ComposeView needs
    // inside a dialog window.
    val dialog = ComponentDialog(this)
    // Must run before setContentView, because Android refuses window features once content has
    // been added.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(ComposeView(this).apply {
        // The content is wrapped in the app theme and receives dismiss as a bound reference, so
        // the content can close its own dialog.
        setContent { LegadoComposeTheme { content(dialog::dismiss) } }
    })
    dialog.applyModernWindowStyle()
    dialog.window?.apply {
        setBackgroundDrawable(ColorDrawable(AndroidColor.TRANSPARENT))
        val metrics = resources.displayMetrics
        // The width is the smaller of a share of the screen and a cap in dp. For Form on a 1080px
        // screen at density 3, that is min(950, 1440) = 950px; on a 2560px screen at density 2, it
        // is min(2252, 960) = 960px. The height wraps the content.
        setLayout(
            min(
                (metrics.widthPixels * size.widthFraction).toInt(),
                (size.maxWidth.value * metrics.density).toInt()
            ),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    // The dialog is shown at once; it is returned so the caller can also dismiss it.
    dialog.show()
    return dialog
}

@Composable
private fun dialogPalette() = rememberAppDialogStyle().toMiuixPalette()

/**
 * A one-field dialog holding [defaultValue]. With [readOnly] the text can only be read and
 * selected. The action button hands the text to [onConfirm].
 */
fun Context.showComposeTextInputDialog(
    title: String,
    hint: String? = null,
    defaultValue: String? = null,
    readOnly: Boolean = false,
    actionLabel: String? = null,
    onConfirm: (String) -> Unit,
) {
    // Uses the default Form width.
    showComposeDialog { dismiss ->
        val style = rememberAppDialogStyle()
        val palette = dialogPalette()
        // remember keeps the typed text across recompositions; a null defaultValue starts the
        // field empty.
        val text = remember { mutableStateOf(defaultValue.orEmpty()) }
        // Cancel only dismisses. The action button dismisses, then passes the current text as
        // typed, without trimming, to onConfirm. With readOnly, edits are rejected, so the text
        // passed on is defaultValue.
        AppDialogFrame(
            title = title,
            content = {
                OutlinedTextField(
                    value = text.value,
                    onValueChange = { text.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = readOnly,
                    placeholder = hint?.let { { Text(it) } },
                    textStyle = TextStyle(color = style.primaryText, fontSize = 14.sp),
                    shape = RoundedCornerShape(style.actionRadius),
                    colors = style.fieldColors()
                )
            },
            actions = {
                LegadoMiuixActionButton(stringResource(android.R.string.cancel), palette, dismiss)
                LegadoMiuixActionButton(
                    text = actionLabel ?: stringResource(android.R.string.ok),
                    palette = palette,
                    onClick = {
                        dismiss()
                        onConfirm(text.value)
                    },
                    primary = true
                )
            }
        )
    }
}

/** A list of actions; a tap closes the dialog and passes the tapped index to [onClick]. */
fun Fragment.showComposeActionListDialog(
    title: String,
    items: List<String>,
    onClick: (Int) -> Unit,
) = requireContext().showComposeChoiceListDialog(title, items, negativeText = getString(android.R.string.cancel), showRadio = false, onSelect = onClick)

/**
 * A single choice among [optionLabels], with [selectedIndex] marked; a tap closes the dialog and
 * passes the index to [onSelect]. [negativeText] adds a button that only closes it; [showRadio] false lists plain actions.
 */
fun Context.showComposeChoiceListDialog(
    title: String,
    optionLabels: List<String>,
    selectedIndex: Int = -1,
    negativeText: String? = null,
    showRadio: Boolean = true,
    onSelect: (Int) -> Unit,
) {
    // There is no confirm button: a tap on an option is the choice.
    showComposeDialog { dismiss ->
        val palette = dialogPalette()
        // One row per label, in the frame's scrolling column. The default selectedIndex of -1
        // marks none. Tapping a row dismisses the dialog, then calls onSelect with that row's
        // index.
        AppDialogFrame(
            title = title,
            content = {
                optionLabels.forEachIndexed { index, label ->
                    LegadoMiuixChoiceRow(
                        title = label,
                        selected = index == selectedIndex,
                        palette = palette,
                        showRadio = showRadio,
                        onClick = {
                            dismiss()
                            onSelect(index)
                        }
                    )
                }
            },
            actions = {
                if (negativeText != null) {
                    // This button only dismisses; onSelect is not called.
                    LegadoMiuixActionButton(negativeText, palette, dismiss)
                }
            }
        )
    }
}

/**
 * A form of text fields ([labels] with their [values]) and check boxes ([checkItems], with
 * [checkedItems] ticked). The positive button hands the texts and the ticks to [onConfirm].
 */
fun Fragment.showComposeTextFormDialogWithChecks(
    title: String,
    labels: List<String>,
    values: List<String>,
    checkItems: List<String>,
    checkedItems: Set<Int>,
    positiveText: String,
    negativeText: String,
    onConfirm: (values: List<String>, checked: List<Boolean>) -> Unit,
) {
    requireContext().showComposeDialog { dismiss ->
        val style = rememberAppDialogStyle()
        val palette = dialogPalette()
        // One text per label, taken from values by position. Missing values start empty and extra
        // values are dropped, so 3 labels with 2 values give [v0, v1, ""].
        val texts = remember { mutableStateListOf(*labels.indices.map { values.getOrElse(it) { "" } }.toTypedArray()) }
        // One tick per check item, set when its index is in checkedItems; indexes in checkedItems
        // past the end of checkItems are ignored.
        val checks = remember { mutableStateListOf(*checkItems.indices.map { it in checkedItems }.toTypedArray()) }
        // The positive button dismisses, then passes copies made with toList: as many texts as
        // labels and as many ticks as check items, in order.
        AppDialogFrame(
            title = title,
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Text fields come first, then the check rows, all spaced 10dp apart.
                    labels.forEachIndexed { index, label ->
                        OutlinedTextField(
                            value = texts[index],
                            onValueChange = { texts[index] = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(label) },
                            textStyle = TextStyle(color = style.primaryText, fontSize = 14.sp),
                            shape = RoundedCornerShape(style.actionRadius),
                            colors = style.fieldColors()
                        )
                    }
                    // A tap anywhere on the row toggles its tick. The checkbox writes its new
                    // value directly, and both paths update the same entry of checks.
                    checkItems.forEachIndexed { index, item ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(style.actionRadius))
                                .clickable { checks[index] = !checks[index] }
                                .padding(end = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Checkbox(
                                checked = checks[index],
                                onCheckedChange = { checks[index] = it },
                                colors = CheckboxDefaults.colors(checkedColor = style.accent)
                            )
                            Text(item, color = style.primaryText, fontSize = 14.sp)
                        }
                    }
                }
            },
            actions = {
                LegadoMiuixActionButton(negativeText, palette, dismiss)
                LegadoMiuixActionButton(
                    text = positiveText,
                    palette = palette,
                    onClick = {
                        dismiss()
                        onConfirm(texts.toList(), checks.toList())
                    },
                    primary = true
                )
            }
        )
    }
}
