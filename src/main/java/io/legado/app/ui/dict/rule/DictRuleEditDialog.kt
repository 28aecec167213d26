/*
 * Edits one dictionary rule in a Compose dialog. When a name argument is given, the stored rule is
 * read on the IO dispatcher and copied into three text-field states, which the composable reads
 * and updates through callbacks. The focused field is tracked so the full code editor opens that
 * field and writes its result back through onCodeSave. Saving builds a rule from the fields,
 * checks the required ones, writes it and asks the host activity to reload its list.
 */
package io.legado.app.ui.dict.rule

import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.core.content.getSystemService
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.DictRule
import io.legado.app.ui.dict.rule.DictRuleEditDialog.EditField
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.AppRuleFieldSpacer
import io.legado.app.ui.widget.compose.AppRuleTextField
import io.legado.app.ui.widget.compose.ComposeDialogFragment
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.toMiuixPalette
import io.legado.app.ui.widget.dialog.CodeDialog
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.sendToClip
import io.legado.app.utils.showDialogFragment
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits the dict rule named by the argument (a new rule when none). Saving stores it, replacing
 * the old name's row when the name changed, and reloads the list of [DictRuleActivity].
 */
class DictRuleEditDialog() : ComposeDialogFragment(), CodeDialog.Callback {

    /**
     * The name goes into the arguments because fragment arguments survive recreation. A null name
     * opens an empty rule.
     */
    constructor(name: String?) : this() {
        arguments = Bundle().apply { putString("name", name) }
    }

    /**
     * The constant names double as the CodeDialog request id, so a rename changes what
     * onCodeSave's valueOf can match.
     */
    enum class EditField { Name, UrlRule, ShowRule }

    /**
     * The rule as read from the database, or null for a new rule. Save copies it to keep its other
     * fields and uses its name to drop the old row.
     */
    private var oldRule: DictRule? = null
    private var name by mutableStateOf(TextFieldValue())
    private var urlRule by mutableStateOf(TextFieldValue())
    private var showRule by mutableStateOf(TextFieldValue())
    /**
     * This is a plain field, not state, because it only chooses which field the full editor opens.
     */
    private var focused = EditField.Name

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The read is asynchronous, so the fields stay empty until upRule fills them. If no rule
        // has that name, oldRule stays null and saving creates a new rule.
        arguments?.getString("name")?.let { ruleName ->
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { appDb.dictRuleDao.getByName(ruleName) }?.let {
                    oldRule = it
                    upRule(it)
                }
            }
        }
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LegadoComposeTheme {
                    // onFullEdit passes focused.name as the request id, so the edited text returns
                    // to the same field.
                    DictRuleEditContent(
                        name, { name = it }, urlRule, { urlRule = it }, showRule, { showRule = it },
                        onFieldFocused = { focused = it },
                        onFullEdit = { showDialogFragment(CodeDialog(fieldValue(focused).text, false, focused.name)) },
                        onSave = ::save,
                        onCopyRule = { requireContext().sendToClip(GSON.toJson(rule())) },
                        onPasteRule = ::paste,
                        onDismiss = { dismissAllowingStateLoss() },
                    )
                }
            }
        }
    }

    private fun fieldValue(field: EditField) = when (field) {
        EditField.Name -> name
        EditField.UrlRule -> urlRule
        EditField.ShowRule -> showRule
    }

    /**
     * CodeDialog calls this with the edited text. A fresh TextFieldValue is built, so the previous
     * selection is dropped. A null request id leaves every field unchanged.
     */
    override fun onCodeSave(code: String, requestId: String?) {
        val value = TextFieldValue(code)
        when (requestId?.let { EditField.valueOf(it) }) {
            EditField.Name -> name = value
            EditField.UrlRule -> urlRule = value
            EditField.ShowRule -> showRule = value
            null -> Unit
        }
    }

    /**
     * Overwrites all three fields. It is used both for the database read and for a pasted rule.
     */
    private fun upRule(rule: DictRule) {
        name = TextFieldValue(rule.name)
        urlRule = TextFieldValue(rule.urlRule)
        showRule = TextFieldValue(rule.showRule)
    }

    /**
     * Copying oldRule leaves the loaded instance untouched and carries over its fields other than
     * these three. With no old rule, a default DictRule is filled instead.
     */
    private fun rule() = (oldRule?.copy() ?: DictRule()).apply {
        name = this@DictRuleEditDialog.name.text
        urlRule = this@DictRuleEditDialog.urlRule.text
        showRule = this@DictRuleEditDialog.showRule.text
    }

    private fun paste() {
        // Only the first clipboard item is read as text. A missing clipboard service, a missing
        // clip or an empty clip each yield null.
        val text = requireContext().getSystemService<ClipboardManager>()?.primaryClip
            ?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(requireContext())?.toString()
        // Text that does not parse, or a parsed rule whose name is blank, such as one named with
        // spaces only, shows the wrong-format toast and leaves the fields as they were.
        GSON.fromJsonObject<DictRule>(text).getOrNull()?.takeIf { it.name.isNotBlank() }?.let { upRule(it) }
            ?: toastOnUi(R.string.wrong_format)
    }

    private fun save() {
        val rule = rule()
        // Name and URL rule are required. The show rule may be empty.
        if (rule.name.isBlank() || rule.urlRule.isBlank()) {
            toastOnUi(R.string.dict_rule_incomplete)
            return
        }
        // The writes run on IO first. The reload and the dismiss then run back in the lifecycle
        // scope. A host other than DictRuleActivity is not reloaded.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // When the name changed, the row under the old name is deleted first. For example,
                // renaming A to B deletes A and then inserts B.
                oldRule?.takeIf { it.name != rule.name }?.let { appDb.dictRuleDao.delete(it.name) }
                appDb.dictRuleDao.insert(rule)
            }
            (activity as? DictRuleActivity)?.loadRules()
            dismissAllowingStateLoss()
        }
    }
}

/**
 * Stateless dialog body. The three fields report edits and focus through callbacks, and each
 * button only invokes the action it is given.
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
    // The dialog style gives the text field backgrounds, and through the palette it also gives the
    // button colours.
    val dialogStyle = rememberAppDialogStyle()
    val palette = dialogStyle.toMiuixPalette()
    AppDialogFrame(
        title = stringResource(R.string.dict_rule),
        content = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AppRuleTextField(
                    value = name,
                    onValueChange = onNameChange,
                    label = stringResource(R.string.name),
                    singleLine = true,
                    background = dialogStyle,
                    onFocused = { onFieldFocused(EditField.Name) },
                )
                AppRuleFieldSpacer()
                AppRuleTextField(
                    value = urlRule,
                    onValueChange = onUrlRuleChange,
                    label = stringResource(R.string.url_rule),
                    singleLine = true,
                    background = dialogStyle,
                    onFocused = { onFieldFocused(EditField.UrlRule) },
                )
                AppRuleFieldSpacer()
                // The show rule is the one multi-line field, and it asks for 5 to 12 lines.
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
