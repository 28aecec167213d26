/*
 * Builds the body of a dialog that picks a whole number between two bounds, either with a percent
 * slider or with a text field flanked by minus and plus step buttons. Two pieces of state drive
 * it: selectedValue holds the last settled number, and inputText holds whatever the user has
 * typed. inputValueOrCurrent turns the typed text into a clamped number, or falls back to
 * selectedValue when the text does not parse, and the step buttons and the OK button all go
 * through it. In decimal mode every number is kept in tenths and only converted to and from text
 * with one decimal place.
 */
package io.legado.app.ui.widget.number

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.lib.theme.composeActionRadius
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.LegadoMiuixCard
import io.legado.app.ui.widget.compose.LegadoMiuixPalette
import io.legado.app.ui.widget.compose.AppThemedStepperSlider
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.toMiuixPalette
import kotlin.math.roundToInt

@Composable
private fun NumberPickerContent(
    title: String,
    minValue: Int,
    maxValue: Int,
    initialValue: Int,
    isDecimalMode: Boolean,
    customButtonText: String?,
    onCustomClick: () -> Unit,
    onCancel: () -> Unit,
    onConfirm: (Int) -> Unit
) {
    val dialogStyle = rememberAppDialogStyle()
    val palette = dialogStyle.toMiuixPalette()
    // Bounds passed in reverse are swapped, and the initial value is clamped into them: min 50,
    // max 10, initial 70 gives the range 10..50 and a start value of 50.
    val actualMin = minOf(minValue, maxValue)
    val actualMax = maxOf(minValue, maxValue)
    val actualInitial = initialValue.coerceIn(actualMin, actualMax)
    // Without keys, the initial value is read only on first composition, so a later change to
    // initialValue does not move the picker.
    val selectedValue = remember { mutableIntStateOf(actualInitial) }
    // Keyed on selectedValue, so any step, slider move or confirm that changes the settled number
    // replaces the typed text with its formatted form; plain typing leaves selectedValue alone and
    // the text survives.
    val inputText = remember(selectedValue.intValue, isDecimalMode) {
        mutableStateOf(formatPickerValue(selectedValue.intValue, isDecimalMode))
    }
    // The slider appears only for an integer range that ends at exactly 100 and starts between 0
    // and 99; for example 0..100 shows a slider, while 10..200 or any decimal-mode range shows the
    // stepper.
    val showSlider = !isDecimalMode && actualMax == 100 && actualMin >= 0 && actualMin < 101 && actualMin < actualMax
    CompositionLocalProvider(LocalTextStyle provides LocalTextStyle.current.copy(fontFamily = dialogStyle.bodyFontFamily)) {
        LegadoMiuixCard(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 520.dp)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 18.dp, vertical = 12.dp),
            padding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
            containerColor = dialogStyle.surface,
            contentColor = dialogStyle.primaryText,
            shape = dialogStyle.panelRadius
        ) {
            Text(
                text = title,
                color = dialogStyle.primaryText,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = dialogStyle.titleFontFamily,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(16.dp))
            if (showSlider) {
                LegadoMiuixCard(
                    modifier = Modifier.fillMaxWidth(),
                    padding = PaddingValues(horizontal = 14.dp, vertical = 12.dp),
                    containerColor = dialogStyle.fieldSurface,
                    contentColor = dialogStyle.primaryText,
                    shape = dialogStyle.actionRadius
                ) {
                    // Clamped again before display so the label and the slider always get a value
                    // inside their range.
                    val currentValue = selectedValue.intValue.coerceIn(actualMin, actualMax)
                    Text(
                        text = "$currentValue%",
                        modifier = Modifier.fillMaxWidth(),
                        color = dialogStyle.primaryText,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(8.dp))
                    AppThemedStepperSlider(
                        value = currentValue,
                        range = actualMin..actualMax,
                        onValueChange = {
                            selectedValue.intValue = it.coerceIn(actualMin, actualMax)
                            inputText.value = formatPickerValue(selectedValue.intValue, isDecimalMode)
                        },
                        palette = palette
                    )
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Read from the typed text on every recomposition, so the minus button enables
                    // or disables as the user types; unparseable text such as "abc" falls back to
                    // selectedValue.
                    val inputValue = inputValueOrCurrent(isDecimalMode, actualMin, actualMax, inputText, selectedValue)
                    StepButton(
                        label = "-",
                        enabled = inputValue > actualMin,
                        palette = palette,
                        onClick = {
                            val next = (inputValueOrCurrent(isDecimalMode, actualMin, actualMax, inputText, selectedValue) - 1).coerceAtLeast(actualMin)
                            selectedValue.intValue = next
                            inputText.value = formatPickerValue(next, isDecimalMode)
                        }
                    )
                    OutlinedTextField(
                        value = inputText.value,
                        onValueChange = { inputText.value = it },
                        modifier = Modifier.weight(1f),
                        textStyle = LocalTextStyle.current.copy(
                            color = dialogStyle.primaryText,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        ),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = when {
                                // Negative minimums get the general text keyboard, and this branch
                                // is tested before decimal mode, so it wins when both apply.
                                actualMin < 0 -> KeyboardType.Text
                                isDecimalMode -> KeyboardType.Decimal
                                else -> KeyboardType.Number
                            }
                        ),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = dialogStyle.primaryText,
                            unfocusedTextColor = dialogStyle.primaryText,
                            focusedContainerColor = dialogStyle.fieldSurface,
                            unfocusedContainerColor = dialogStyle.fieldSurface,
                            cursorColor = dialogStyle.accent,
                            focusedBorderColor = dialogStyle.accent.copy(alpha = 0.55f),
                            unfocusedBorderColor = dialogStyle.stroke
                        )
                    )
                    // Computed the same way as inputValue so the plus button tracks the typed text
                    // against the upper bound.
                    val incrementValue = inputValueOrCurrent(isDecimalMode, actualMin, actualMax, inputText, selectedValue)
                    StepButton(
                        label = "+",
                        enabled = incrementValue < actualMax,
                        palette = palette,
                        onClick = {
                            val next = (inputValueOrCurrent(isDecimalMode, actualMin, actualMax, inputText, selectedValue) + 1).coerceAtMost(actualMax)
                            selectedValue.intValue = next
                            inputText.value = formatPickerValue(next, isDecimalMode)
                        }
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            // The range hint uses the same formatting as the field, so in decimal mode a stored
            // min of 5 reads as 0.5.
            Text(
                text = if (showSlider) {
                    "$actualMin% - $actualMax%"
                } else {
                    "${formatPickerValue(actualMin, isDecimalMode)} - ${formatPickerValue(actualMax, isDecimalMode)}"
                },
                modifier = Modifier.fillMaxWidth(),
                color = dialogStyle.secondaryText,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(18.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The extra button appears only when its text is given; because every button has
                // weight 1, the row splits into two or three equal buttons.
                if (customButtonText != null) {
                    LegadoMiuixActionButton(
                        text = customButtonText,
                        palette = palette,
                        modifier = Modifier.weight(1f),
                        cornerRadius = dialogStyle.actionRadius,
                        minHeight = 0.dp,
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp),
                        onClick = onCustomClick
                    )
                }
                LegadoMiuixActionButton(
                    text = stringResource(android.R.string.cancel),
                    palette = palette,
                    modifier = Modifier.weight(1f),
                    cornerRadius = dialogStyle.actionRadius,
                    minHeight = 0.dp,
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp),
                    onClick = onCancel
                )
                LegadoMiuixActionButton(
                    text = stringResource(android.R.string.ok),
                    palette = palette,
                    primary = true,
                    modifier = Modifier.weight(1f),
                    cornerRadius = dialogStyle.actionRadius,
                    minHeight = 0.dp,
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp),
                    onClick = {
                        onConfirm(committedValue(isDecimalMode, actualMin, actualMax, inputText, selectedValue))
                    }
                )
            }
        }
    }
}

/**
 * Draws a fixed-size square step button; when disabled it fades its colours and turns off clicks
 * instead of being hidden, so the row keeps its layout.
 */
@Composable
private fun StepButton(
    label: String,
    enabled: Boolean,
    palette: LegadoMiuixPalette,
    onClick: () -> Unit,
) {
    LegadoMiuixCard(
        modifier = Modifier
            .width(48.dp)
            .height(52.dp)
            .clickable(enabled = enabled, onClick = onClick),
        padding = PaddingValues(0.dp),
        containerColor = if (enabled) palette.surfaceVariant else palette.surfaceVariant.copy(alpha = 0.42f),
        contentColor = if (enabled) palette.primaryText else palette.secondaryText.copy(alpha = 0.52f),
        shape = palette.actionRadius ?: LocalContext.current.composeActionRadius()
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = label,
                color = if (enabled) palette.primaryText else palette.secondaryText.copy(alpha = 0.52f),
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        }
    }
}

// In decimal mode the value is stored in tenths.
private fun formatPickerValue(value: Int, decimalMode: Boolean): String {
    // Divides by 10.0 so the stored tenths show one decimal place: 15 becomes "1.5" and 10 becomes
    // "1.0".
    return if (decimalMode) "${value / 10.0}" else "$value"
}

/**
 * Returns null for blank or unparseable text so callers can fall back to the settled value.
 */
private fun parsePickerValue(value: String, decimalMode: Boolean): Int? {
    val text = value.trim()
    if (text.isEmpty()) return null
    return if (decimalMode) {
        text.toDoubleOrNull()?.takeIf { it.isFinite() }?.let { (it * 10.0).roundToInt() }
    } else {
        // In integer mode a decimal such as "1.5" or a number beyond Int range yields null.
        text.toIntOrNull()
    }
}

private fun inputValueOrCurrent(
    decimalMode: Boolean,
    minValue: Int,
    maxValue: Int,
    inputText: MutableState<String>,
    selectedValue: MutableIntState
): Int {
    val parsed = parsePickerValue(inputText.value, decimalMode)
    // A parsed number is clamped, so "500" in the range 0..100 becomes 100, while a failed parse
    // returns selectedValue unchanged.
    return parsed?.coerceIn(minValue, maxValue) ?: selectedValue.intValue
}

private fun committedValue(
    decimalMode: Boolean,
    minValue: Int,
    maxValue: Int,
    inputText: MutableState<String>,
    selectedValue: MutableIntState
): Int {
    // Resolves the same way as the step buttons, so OK commits exactly what the buttons would
    // treat as current.
    val value = inputValueOrCurrent(decimalMode, minValue, maxValue, inputText, selectedValue)
    // Writing selectedValue first changes the key of inputText's remember, so the field is rebuilt
    // from the settled number.
    selectedValue.intValue = value
    // Also sets the text directly, so the field shows the normalized form even when the number
    // itself did not change, as when "007" settles to 7.
    inputText.value = formatPickerValue(value, decimalMode)
    return value
}
