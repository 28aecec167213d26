/*
 * Shows a dialog that loads text table-of-contents rules from a source string passed in the
 * fragment arguments, lets the user pick which ones to keep, and imports the picked ones. The
 * fragment hands the source to the view model when its view is created, and the Compose content
 * watches the view model's error and success LiveData to move between loading, error and list
 * states. Selection lives in the view model's selectStatus list, which Compose cannot see change,
 * so each edit also bumps a local revision counter to force a redraw. The OK button starts the
 * import and closes the dialog once the view model calls back.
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
import io.legado.app.R
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.AppDialogSize
import io.legado.app.ui.widget.compose.AppListSpacing
import io.legado.app.ui.widget.compose.ComposeDialogFragment
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.toMiuixPalette
import io.legado.app.ui.widget.dialog.WaitDialog

class ImportTxtTocRuleDialog() : ComposeDialogFragment() {

    /**
     * Values go into the arguments Bundle rather than fields because the framework rebuilds a
     * fragment through the no-argument constructor, and only the arguments survive that.
     */
    constructor(source: String, finishOnDismiss: Boolean = false) : this() {
        arguments = Bundle().apply {
            putString("source", source)
            putBoolean("finishOnDismiss", finishOnDismiss)
        }
    }

    override val dialogSize: AppDialogSize = AppDialogSize.Management
    private val viewModel: ImportTxtTocRuleViewModel by viewModels()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // With the flag set, closing the dialog in any way, whether by cancel, by finishing the
        // import or by dismissing it from outside, also finishes the host activity.
        if (arguments?.getBoolean("finishOnDismiss") == true) {
            activity?.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val source = arguments?.getString("source")
        // A null or empty source dismisses at once, but a ComposeView is still returned, so the
        // view stays in the loading state until the dismissal takes effect.
        if (source.isNullOrEmpty()) {
            dismissAllowingStateLoss()
        } else {
            // This runs each time the view is created, so the import is started again whenever the
            // fragment's view is rebuilt.
            viewModel.importSource(source)
        }
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ImportTxtTocRuleContent()
            }
        }
    }

    @Composable
    private fun ImportTxtTocRuleContent() {
        val style = rememberAppDialogStyle()
        val palette = style.toMiuixPalette()
        // These are plain remember values, not saved ones, so a rebuilt view starts again at
        // LOADING and waits for the LiveData to deliver a result.
        var loadState by remember { mutableStateOf(ImportLoadState.LOADING) }
        var errorMsg by remember { mutableStateOf("") }
        var revision by remember { mutableIntStateOf(0) }

        // Keyed on Unit, so the observers are added once when the content first composes and
        // removed when it leaves the composition. LiveData hands its latest value to a new
        // observer, so a result that came before this point is still shown.
        DisposableEffect(Unit) {
            val errorObserver = Observer<String> { msg ->
                loadState = ImportLoadState.ERROR
                errorMsg = msg
            }
            // A count of zero or less is treated as a format error. For example, a source that
            // yields 0 rules shows the wrong_format message and not an empty list.
            val successObserver = Observer<Int> { count ->
                if (count > 0) {
                    loadState = ImportLoadState.SUCCESS
                    revision++
                } else {
                    loadState = ImportLoadState.ERROR
                    errorMsg = getString(R.string.wrong_format)
                }
            }
            // Tying the observers to viewLifecycleOwner stops delivery once the view is destroyed,
            // even if onDispose has not run yet.
            viewModel.errorLiveData.observe(viewLifecycleOwner, errorObserver)
            viewModel.successLiveData.observe(viewLifecycleOwner, successObserver)
            onDispose {
                viewModel.errorLiveData.removeObserver(errorObserver)
                viewModel.successLiveData.removeObserver(successObserver)
            }
        }

        AppDialogFrame(
            title = stringResource(R.string.import_txt_toc_rule),
            scrollable = false,
            content = {
                when (loadState) {
                    ImportLoadState.LOADING -> Text(
                        text = getString(R.string.loading),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 24.dp),
                        color = style.secondaryText,
                        fontSize = 14.sp,
                    )

                    ImportLoadState.ERROR -> Text(
                        text = errorMsg,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 24.dp),
                        color = style.primaryText,
                        fontSize = 14.sp,
                    )

                    ImportLoadState.SUCCESS -> {
                        // Reading the revision recomposes this list whenever the selection changes
                        revision
                        val allItems = viewModel.allSources
                        val selectStatusList = viewModel.selectStatus
                        val checkSources = viewModel.checkSources
                        // isSelectAll picks the label, which shows the selected count against the
                        // total, for example 3 of 5.
                        val selectText = if (viewModel.isSelectAll) {
                            getString(R.string.select_cancel_count, viewModel.selectCount, allItems.size)
                        } else {
                            getString(R.string.select_all_count, viewModel.selectCount, allItems.size)
                        }
                        Text(
                            text = selectText,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Every entry is set to the opposite of the current
                                    // all-selected state. If all 5 entries are selected, all
                                    // become false. If only 3 are, all 5 become true. Only entries
                                    // that differ are written.
                                    val isSelect = viewModel.isSelectAll
                                    viewModel.selectStatus.forEachIndexed { index, selected ->
                                        if (selected != !isSelect) {
                                            viewModel.selectStatus[index] = !isSelect
                                        }
                                    }
                                    // Editing selectStatus does not trigger a redraw by itself, so
                                    // the counter is bumped so the label and checkboxes redraw.
                                    revision++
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
                            // The key joins the id with the index, so duplicate ids in allSources
                            // still give the unique keys LazyColumn needs.
                            itemsIndexed(
                                items = allItems,
                                key = { index, item -> "${item.id}#$index" },
                            ) { index, item ->
                                val checkSource = checkSources.getOrNull(index)
                                // The label is picked in three cases: no match, a match that is
                                // not equal to the item, and a match that is equal.
                                val status = when {
                                    checkSource == null -> "新增"
                                    item != checkSource -> "更新"
                                    else -> "已有"
                                }
                                // A missing selectStatus entry shows as unchecked, because only an
                                // exact true counts as selected.
                                ImportSourceItemRow(
                                    name = item.name ?: "",
                                    selected = selectStatusList.getOrNull(index) == true,
                                    status = status,
                                    style = style,
                                    example = item.example?.takeIf { it.isNotBlank() },
                                    onSelectedChange = { checked ->
                                        if (index in selectStatusList.indices) {
                                            viewModel.selectStatus[index] = checked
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
                    cornerRadius = style.actionRadius,
                    onClick = { dismissAllowingStateLoss() },
                )
                if (loadState == ImportLoadState.SUCCESS) {
                    // The confirm button and its spacer appear only after a successful load, so
                    // the import cannot start while loading or after an error.
                    Spacer(Modifier.width(8.dp))
                    LegadoMiuixActionButton(
                        text = stringResource(R.string.ok),
                        palette = palette,
                        cornerRadius = style.actionRadius,
                        primary = true,
                        onClick = {
                            val alert = WaitDialog(requireContext())
                            alert.show()
                            viewModel.importSelect {
                                alert.dismiss()
                                // dismissAllowingStateLoss does not throw if the callback arrives
                                // after the fragment's state has been saved.
                                dismissAllowingStateLoss()
                            }
                        },
                    )
                }
            },
        )
    }
}
