/*
 * Shows a dialog that imports dictionary rules from a source string passed in the fragment
 * arguments. The view model loads and parses the source, then reports back through its error and
 * success LiveData. While the rules load, the Compose content shows a loading text, then either an
 * error message or a selectable list of the parsed rules. Selection lives in the view model's
 * selectStatus list, and the shared revisionState counter is bumped after each change so the list
 * reads fresh values. Tapping a rule opens it in CodeDialog, and onCodeSave writes the edited rule
 * back at the same index.
 */
package io.legado.app.ui.association

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.google.gson.reflect.TypeToken
import io.legado.app.R
import io.legado.app.data.entities.DictRule
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.AppDialogSize
import io.legado.app.ui.widget.compose.AppListSpacing
import io.legado.app.ui.widget.compose.ComposeDialogFragment
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.toMiuixPalette
import io.legado.app.ui.widget.dialog.CodeDialog
import io.legado.app.ui.widget.dialog.WaitDialog
import io.legado.app.utils.GSON
import io.legado.app.utils.showDialogFragment

class ImportDictRuleDialog() : ComposeDialogFragment(), CodeDialog.Callback {
    /**
     * Values go into the arguments Bundle rather than fields, so a fragment rebuilt through the
     * no-argument constructor still finds them.
     */
    constructor(source: String, finishOnDismiss: Boolean = false) : this() {
        arguments = Bundle().apply {
            putString("source", source)
            putBoolean("finishOnDismiss", finishOnDismiss)
        }
    }

    override val dialogSize: AppDialogSize = AppDialogSize.Management

    /**
     * When the dialog was opened with finishOnDismiss set, closing it by any path also finishes
     * the host activity.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (arguments?.getBoolean("finishOnDismiss") == true) {
            activity?.finish()
        }
    }

    private val viewModel by viewModels<ImportDictRuleViewModel>()

    /**
     * Kept as a fragment field rather than inside composition so that onCodeSave, which runs
     * outside Compose, can bump the same counter the list reads.
     */
    private val revisionState = mutableIntStateOf(0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val source = arguments?.getString("source")
        // A null or empty source dismisses the dialog straight away, but a view is still returned
        // below because onCreateView must return one.
        if (source.isNullOrEmpty()) {
            dismissAllowingStateLoss()
        } else {
            viewModel.importSource(source)
        }
        return ComposeView(requireContext()).apply {
            // Disposes the composition with the view lifecycle, which is the same owner the
            // LiveData observers are bound to.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { ImportDictRuleContent() }
        }
    }

    @Composable
    private fun ImportDictRuleContent() {
        val style = rememberAppDialogStyle()
        val palette = style.toMiuixPalette()
        // Starts as LOADING and changes only through the two observers below.
        var loadState by remember { mutableStateOf(ImportLoadState.LOADING) }
        var errorMessage by remember { mutableStateOf("") }
        var revision by remember { revisionState }
        // Registers once per composition and removes both observers in onDispose, so a
        // recomposition never stacks duplicate observers.
        DisposableEffect(Unit) {
            val errorObserver = Observer<String> { error ->
                loadState = ImportLoadState.ERROR
                errorMessage = error
            }
            // A count of zero is treated as a failed parse and shows the wrong_format text instead
            // of an empty list.
            val successObserver = Observer<Int> { count ->
                if (count > 0) {
                    loadState = ImportLoadState.SUCCESS
                    // Increments so the SUCCESS branch reads the newly loaded lists.
                    revision++
                } else {
                    loadState = ImportLoadState.ERROR
                    errorMessage = getString(R.string.wrong_format)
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
            title = stringResource(R.string.import_dict_rule),
            scrollable = false,
            content = {
                when (loadState) {
                    ImportLoadState.LOADING -> Text(getString(R.string.loading), Modifier.fillMaxWidth().padding(vertical = 24.dp), style.secondaryText, fontSize = 14.sp)
                    ImportLoadState.ERROR -> Text(errorMessage, Modifier.fillMaxWidth().padding(vertical = 24.dp), style.primaryText, fontSize = 14.sp)
                    ImportLoadState.SUCCESS -> {
                        // read so the list recomposes when the selection changes
                        revision
                        val sources = viewModel.allSources
                        val status = viewModel.selectStatus
                        val exists = viewModel.checkSources
                        Text(
                            text = if (viewModel.isSelectAll) getString(R.string.select_cancel_count, viewModel.selectCount, sources.size) else getString(R.string.select_all_count, viewModel.selectCount, sources.size),
                            modifier = Modifier.fillMaxWidth().clickable {
                                // Sets every entry to the opposite of the current all-selected
                                // state. For example, with 3 rules and 2 selected, isSelectAll is
                                // false, so all 3 become true; tapping again clears all 3.
                                val selectAll = viewModel.isSelectAll
                                viewModel.selectStatus.forEachIndexed { index, selected ->
                                    if (selected != !selectAll) viewModel.selectStatus[index] = !selectAll
                                }
                                revision++
                            }.padding(vertical = 6.dp),
                            color = style.accent,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(AppListSpacing.normal)) {
                            // The key combines the name with the index, so two rules with the same
                            // or a null name still get distinct keys. The status label depends
                            // only on whether checkSources has a non-null entry at that index.
                            itemsIndexed(items = sources, key = { index, item -> "${item.name}#$index" }) { index, item ->
                                ImportSourceItemRow(
                                    name = item.name.orEmpty(),
                                    selected = status.getOrElse(index) { false },
                                    status = if (exists.getOrNull(index) == null) "新增" else "已有",
                                    style = style,
                                    onClick = {
                                        val json = GSON.toJson(item)
                                        showDialogFragment(CodeDialog(json, false, index.toString()))
                                    },
                                    onSelectedChange = { selected ->
                                        if (index in status.indices) {
                                            // Writes only when the index is inside selectStatus,
                                            // then bumps revision because the list itself is not
                                            // observable state.
                                            viewModel.selectStatus[index] = selected
                                            revision++
                                        }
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
                if (loadState == ImportLoadState.SUCCESS) {
                    // The confirm button appears only after a successful load, so importSelect
                    // never runs on an empty or failed import.
                    Spacer(Modifier.width(8.dp))
                    LegadoMiuixActionButton(
                        text = stringResource(R.string.ok),
                        palette = palette,
                        onClick = {
                            val alert = WaitDialog(requireContext())
                            alert.show()
                            viewModel.importSelect {
                                // Both dismissals run only in the importSelect callback, so the
                                // wait dialog stays up until the view model signals completion.
                                alert.dismiss()
                                dismissAllowingStateLoss()
                            }
                        },
                        primary = true,
                        cornerRadius = style.actionRadius,
                    )
                }
            }
        )
    }

    /**
     * requestId is the row index that was passed to CodeDialog as a string, so the edited rule
     * replaces the entry at that same position.
     */
    override fun onCodeSave(code: String, requestId: String?) {
        requestId?.let {
            val index = it.toInt()
            kotlin.runCatching {
                // Parsing is wrapped in runCatching, so malformed JSON yields null and leaves the
                // list and revision unchanged.
                val type = object : TypeToken<DictRule>() {}.type
                GSON.fromJson<DictRule?>(code, type) as DictRule
            }.getOrNull()?.let { dictRule ->
                viewModel.allSources[index] = dictRule
                // Bumping the shared counter makes the SUCCESS branch re-read allSources and show
                // the edited rule.
                revisionState.intValue++
            }
        }
    }

}
