package io.legado.app.ui.dict.rule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import io.legado.app.R
import io.legado.app.ui.dict.rule.DictRuleEditDialog.EditField
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.AppRuleFieldSpacer
import io.legado.app.ui.widget.compose.AppRuleTextField
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.toMiuixPalette

/**
 * Stateless body of the dict rule editor. The caller owns every field value and handles every
 * button, so this only renders and forwards events.
 */
@Composable
private fun DictRuleEditContent(
    name: TextFieldValue,
    onNameChange: (TextFieldValue) -> Unit,
    urlRule: TextFieldValue,
    onUrlRuleChange: (TextFieldValue) -> Unit,
    showRule: TextFieldValue,
    onShowRuleChange: (TextFieldValue) -> Unit,
    onFieldFocused: (EditField) -> Unit,
    onFullEdit: () -> Unit,
    onSave: () -> Unit,
    onCopyRule: () -> Unit,
    onPasteRule: () -> Unit,
    onDismiss: () -> Unit,
) {
    val dialogStyle = rememberAppDialogStyle()
    // The button palette is derived from the same dialog style as the fields, so the actions match
    // the dialog background.
    val palette = dialogStyle.toMiuixPalette()
    AppDialogFrame(
        title = stringResource(R.string.dict_rule),
        content = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each field reports focus with its own EditField tag, so the caller can tell
                // which field was last focused.
                AppRuleTextField(
                    value = name,
                    onValueChange = onNameChange,
                    label = stringResource(R.string.name),
                    singleLine = true,
                    background = dialogStyle,
                    onFocused = { onFieldFocused(EditField.Name) },
                )
                AppRuleFieldSpacer()
                // Kept on one line like the name field.
                AppRuleTextField(
                    value = urlRule,
                    onValueChange = onUrlRuleChange,
                    label = stringResource(R.string.url_rule),
                    singleLine = true,
                    background = dialogStyle,
                    onFocused = { onFieldFocused(EditField.UrlRule) },
                )
                AppRuleFieldSpacer()
                // The show rule is the only multi-line field. It starts at 5 lines and grows to 12
                // before it scrolls.
                AppRuleTextField(
                    value = showRule,
                    onValueChange = onShowRuleChange,
                    label = stringResource(R.string.show_rule),
                    singleLine = false,
                    minLines = 5,
                    maxLines = 12,
                    background = dialogStyle,
                    onFocused = { onFieldFocused(EditField.ShowRule) },
                )
            }
        },
        actions = {
            LegadoMiuixActionButton(
                text = stringResource(R.string.edit_content),
                palette = palette,
                cornerRadius = dialogStyle.actionRadius,
                onClick = onFullEdit
            )
            Spacer(Modifier.width(8.dp))
            LegadoMiuixActionButton(
                text = stringResource(R.string.paste_rule),
                palette = palette,
                cornerRadius = dialogStyle.actionRadius,
                onClick = onPasteRule
            )
            Spacer(Modifier.width(8.dp))
            LegadoMiuixActionButton(
                text = stringResource(R.string.copy_rule),
                palette = palette,
                cornerRadius = dialogStyle.actionRadius,
                onClick = onCopyRule
            )
            Spacer(Modifier.width(8.dp))
            LegadoMiuixActionButton(
                text = stringResource(R.string.cancel),
                palette = palette,
                cornerRadius = dialogStyle.actionRadius,
                onClick = onDismiss
            )
            Spacer(Modifier.width(8.dp))
            LegadoMiuixActionButton(
                text = stringResource(R.string.action_save),
                palette = palette,
                primary = true,
                cornerRadius = dialogStyle.actionRadius,
                onClick = onSave
            )
        },
    )
}
