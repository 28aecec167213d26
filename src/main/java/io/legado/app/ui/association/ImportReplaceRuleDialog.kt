/*
 * Shows a dialog that imports replacement rules from a source string passed in its arguments, lets
 * the user pick which rules to keep, and saves the chosen ones through ImportReplaceRuleViewModel.
 * The import starts in onCreateView, and two LiveData observers move the Compose screen from
 * loading to a list or an error message. Rules and their selection flags live in the view model,
 * so a shared integer counter is bumped after each change to make the list redraw. Single rules
 * can be opened as JSON in CodeDialog, and onCodeSave writes an edited copy back by its row index.
 */
package io.legado.app.ui.association

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import io.legado.app.R
import io.legado.app.data.entities.ReplaceRule
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.widget.compose.AppDialogSize
import io.legado.app.ui.widget.compose.AppListSpacing
import io.legado.app.ui.widget.compose.ComposeDialogFragment
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.showComposeActionListDialog
import io.legado.app.ui.widget.compose.showComposeTextFormDialogWithChecks
import io.legado.app.ui.widget.compose.toMiuixPalette
import io.legado.app.ui.widget.dialog.CodeDialog
import io.legado.app.ui.widget.dialog.WaitDialog
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.putPrefBoolean
import io.legado.app.utils.showDialogFragment

/**
 * Implements CodeDialog.Callback so that JSON edits made to one row come back through onCodeSave.
 */
class ImportReplaceRuleDialog() : ComposeDialogFragment(), CodeDialog.Callback {
    override val dialogSize: AppDialogSize = AppDialogSize.Management

    /**
     * Stores the source and the finish flag in the arguments bundle rather than in fields, so both
     * are still there when the fragment is recreated with the empty constructor.
     */
    constructor(source: String, finishOnDismiss: Boolean = false) : this() {
        arguments = Bundle().apply {
            putString("source", source)
            putBoolean("finishOnDismiss", finishOnDismiss)
        }
    }

    /**
     * Scoped to this fragment through viewModels(), so the loaded rules and selection flags belong
     * to this dialog.
     */
    private val viewModel: ImportReplaceRuleViewModel by viewModels()

    /**
     * Held as a field, not created in the composable, so onCodeSave can bump it from outside
     * composition; the composable's remember simply returns this same instance.
     */
    private val refreshTriggerState = mutableIntStateOf(0)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // When the dialog was opened with finishOnDismiss set, any dismissal (cancel, a finished
        // import or an empty source) also closes the host activity.
        if (arguments?.getBoolean("finishOnDismiss") == true) {
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val source = arguments?.getString("source")
        // A null or empty source has nothing to import, so the dialog is dismissed at once;
        // otherwise loading starts before the Compose view even exists, and its result arrives
        // later through the observers.
        if (!source.isNullOrEmpty()) {
            viewModel.import(source)
        } else {
            dismissAllowingStateLoss()
        }
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, which also
            // runs the onDispose block that removes the observers.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { ImportReplaceRuleContent() }
        }
    }

    /**
     * Edits the group name and the custom-group flag in the view model, prefilled with their
     * current values.
     */
    private fun showGroupDialog() {
        val groupName = viewModel.groupName
        showComposeTextFormDialogWithChecks(
            title = getString(R.string.diy_edit_source_group),
            labels = listOf(getString(R.string.group_name)),
            values = listOf(groupName.orEmpty()),
            checkItems = listOf(getString(R.string.custom_group_summary)),
            checkedItems = if (viewModel.isAddGroup) setOf(0) else emptySet(),
            positiveText = getString(android.R.string.ok),
            negativeText = getString(R.string.cancel),
        ) { values, checkedItems ->
            viewModel.isAddGroup = checkedItems.getOrNull(0) ?: false
            // The checkbox at index 0 sets isAddGroup, and a missing entry counts as false; an
            // empty values list leaves the group name null.
            viewModel.groupName = values.firstOrNull()
        }
    }

    private fun showMenuDialog() {
        val items = mutableListOf(
            getString(R.string.diy_source_group),
            getString(R.string.keep_original_name),
        )
        showComposeActionListDialog(
            title = getString(R.string.import_replace_rule),
            items = items,
        ) {
            // Index 0 reopens the group editor; index 1 flips the importKeepName preference each
            // time it is picked.
            when (it) {
                0 -> showGroupDialog()
                1 -> putPrefBoolean("importKeepName", !AppConfig.importKeepName)
            }
        }
    }

    @Composable
    private fun ImportReplaceRuleContent() {
        val style = rememberAppDialogStyle()
        val palette = style.toMiuixPalette()
        // Starts in LOADING and changes only through the two observers below.
        val loadState = remember { mutableStateOf(ImportLoadState.LOADING) }
        val errorMessage = remember { mutableStateOf("") }
        val refreshTrigger = remember { refreshTriggerState }
        // Keyed on Unit, so the observers are attached once per composition and removed when it
        // leaves.
        DisposableEffect(Unit) {
            val errorObserver = Observer<String> { message ->
                loadState.value = ImportLoadState.ERROR
                errorMessage.value = message
            }
            // A count of zero is treated as bad input: it shows the wrong-format message instead
            // of an empty list.
            val successObserver = Observer<Int> { count ->
                if (count > 0) {
                    loadState.value = ImportLoadState.SUCCESS
                    // Bumping the counter makes the success branch read fresh rules and flags from
                    // the view model.
                    refreshTrigger.intValue += 1
                } else {
                    loadState.value = ImportLoadState.ERROR
                    errorMessage.value = getString(R.string.wrong_format)
                }
            }
            viewModel.errorLiveData.observe(viewLifecycleOwner, errorObserver)
            viewModel.successLiveData.observe(viewLifecycleOwner, successObserver)
            onDispose {
                viewModel.errorLiveData.removeObserver(errorObserver)
                viewModel.successLiveData.removeObserver(successObserver)
            }
        }
        AppDialogFrame(
            title = stringResource(R.string.import_replace_rule),
            scrollable = false,
            content = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    LegadoMiuixActionButton(
                        text = getString(R.string.diy_source_group),
                        palette = palette,
                        onClick = { showGroupDialog() },
                        cornerRadius = style.actionRadius,
                    )
                    // This button opens the small menu, which holds both the group editor and the
                    // keep-name toggle.
                    LegadoMiuixActionButton(
                        text = getString(R.string.keep_original_name),
                        palette = palette,
                        onClick = { showMenuDialog() },
                        cornerRadius = style.actionRadius,
                    )
                }
                when (loadState.value) {
                    // Only one of the three bodies is drawn; the OK action further down also
                    // appears only in SUCCESS.
                    ImportLoadState.LOADING -> Text(
                        text = getString(R.string.loading),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 24.dp),
                        color = style.secondaryText,
                        fontSize = 14.sp,
                    )

                    ImportLoadState.ERROR -> Text(
                        text = errorMessage.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 24.dp),
                        color = style.primaryText,
                        fontSize = 14.sp,
                    )

                    ImportLoadState.SUCCESS -> {
                        // read so that selection changes trigger recomposition
                        refreshTrigger.intValue
                        // The list is read from the view model on each pass; onCodeSave replaces
                        // entries in it in place.
                        val allRules = viewModel.allRules
                        val selectStatus = viewModel.selectStatus
                        val checkRules = viewModel.checkRules
                        // The header both shows the selected count out of the total and acts as
                        // the toggle for selecting all; its label switches to the cancel wording
                        // when the view model reports everything selected.
                        Text(
                            text = if (viewModel.isSelectAll) {
                                getString(
                                    R.string.select_cancel_count,
                                    viewModel.selectCount,
                                    allRules.size,
                                )
                            } else {
                                getString(
                                    R.string.select_all_count,
                                    viewModel.selectCount,
                                    allRules.size,
                                )
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    val selectAll = viewModel.isSelectAll
                                    // When all are selected, every flag is cleared, otherwise
                                    // every flag is set; for example [true, false, true] becomes
                                    // [true, true, true], and only entries that differ are
                                    // written.
                                    viewModel.selectStatus.forEachIndexed { index, selected ->
                                        if (selected != !selectAll) viewModel.selectStatus[index] = !selectAll
                                    }
                                    // Changes to the view model's flags are not noticed by Compose
                                    // on their own, so the counter is bumped after every write.
                                    refreshTrigger.intValue += 1
                                }
                                .padding(vertical = 6.dp),
                            color = style.accent,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 420.dp),
                            verticalArrangement = Arrangement.spacedBy(AppListSpacing.normal),
                        ) {
                            // The index is added to the id because LazyColumn needs unique keys
                            // and two imported rules may share an id.
                            itemsIndexed(
                                items = allRules,
                                key = { index, rule -> "${rule.id}#$index" },
                            ) { index, rule ->
                                val selected = selectStatus.getOrNull(index) ?: false
                                // A null entry means the view model found no matching existing
                                // rule for this row.
                                val checkRule = checkRules.getOrNull(index)
                                // The name shows the group in parentheses only when the group is
                                // not blank; tapping a row opens its JSON in CodeDialog with the
                                // row index as requestId.
                                ImportSourceItemRow(
                                    name = if (rule.group.isNullOrBlank()) {
                                        rule.name.orEmpty()
                                    } else {
                                        "${rule.name}(${rule.group})"
                                    },
                                    selected = selected,
                                    status = when {
                                        // With no existing rule the first label is used; the
                                        // second only when pattern, replacement, regex flag and
                                        // scope all match; any other difference gives the third.
                                        checkRule == null -> "新增"
                                        // Name and group are not compared here, so a rule that
                                        // differs only in those fields still gets the second
                                        // label.
                                        rule.pattern == checkRule.pattern &&
                                            rule.replacement == checkRule.replacement &&
                                            rule.isRegex == checkRule.isRegex &&
                                            rule.scope == checkRule.scope -> "已有"

                                        else -> "更新"
                                    },
                                    style = style,
                                    onSelectedChange = { isChecked ->
                                        if (index >= 0 && index < selectStatus.size) {
                                            // The bounds check above means a stale callback for a
                                            // row that is gone writes nothing.
                                            viewModel.selectStatus[index] = isChecked
                                            refreshTrigger.intValue += 1
                                        }
                                    },
                                    onClick = {
                                        showDialogFragment(
                                            CodeDialog(
                                                GSON.toJson(rule),
                                                disableEdit = false,
                                                requestId = index.toString()
                                            )
                                        )
                                    },
                                )
                            }
                        }
                    }
                }
            },
            actions = {
                LegadoMiuixActionButton(
                    text = stringResource(R.string.cancel),
                    palette = palette,
                    onClick = { dismissAllowingStateLoss() },
                    cornerRadius = style.actionRadius,
                )
                if (loadState.value == ImportLoadState.SUCCESS) {
                    // The confirm button is added only once rules have loaded, so nothing can be
                    // imported while loading or after an error.
                    Spacer(Modifier.width(8.dp))
                    LegadoMiuixActionButton(
                        text = stringResource(R.string.ok),
                        palette = palette,
                        primary = true,
                        onClick = {
                            WaitDialog(requireContext()).run {
                                // The wait dialog is shown before the import starts and stays up
                                // until the view model's callback runs.
                                show()
                                viewModel.importSelect {
                                    // Closes the wait dialog first and then this dialog, which may
                                    // also finish the activity through onDismiss.
                                    dismiss()
                                    dismissAllowingStateLoss()
                                }
                            }
                        },
                        cornerRadius = style.actionRadius,
                    )
                }
            },
        )
    }

    override fun onCodeSave(code: String, requestId: String?) {
        // requestId is the row index that was converted to text when the row's CodeDialog was
        // opened; a null id is ignored.
        requestId?.toInt()?.let { index ->
            val rule = GSON.fromJsonObject<ReplaceRule>(code).getOrNull()
            // If the edited JSON does not parse into a ReplaceRule, the edit is dropped and the
            // row keeps its old rule.
            if (rule != null) {
                // Replaces only the rule at that row; its selection flag and existing-rule match
                // stay as they were.
                viewModel.allRules[index] = rule
                // The bump makes the list redraw with the edited rule, since replacing a list
                // entry alone does not.
                refreshTriggerState.intValue += 1
            }
        }
    }
}
