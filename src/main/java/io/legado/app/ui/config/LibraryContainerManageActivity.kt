/*
 * Lists library containers from LibraryContainerManager in a RecyclerView whose rows are
 * ComposeViews, with a count summary above them. The add button opens a popup built from
 * pageMenuActions, and each row's ⋮ menu is built from containerActions for that row's config. The
 * field containers is the shared snapshot that the adapter reads. reload replaces it and redraws
 * every row, and import and delete each call reload after changing the manager's data.
 * handleImportText turns pasted or loaded JSON into configs before handing them to the manager.
 */
package io.legado.app.ui.config

import android.os.Bundle
import android.text.format.Formatter
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import io.legado.app.R
import io.legado.app.databinding.ActivityS3ContainerManageBinding
import io.legado.app.help.book.library.LibraryContainerConfig
import io.legado.app.help.book.library.LibraryContainerManager
import io.legado.app.ui.widget.ModernActionPopup
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.ui.widget.dialog.WaitDialog
import io.legado.app.utils.GSON
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.launch

/**
 * The library (book storage) containers: the list with each one's storage and used space, import
 * of configs from a URL or a JSON file, and per container a connection check, a capacity refresh
 * and delete.
 */
class LibraryContainerManageActivity : AppCompatActivity() {

    /** The export file of containers; an import also takes one config or a legacy S3 container. */
    class LibraryContainerExport(val version: Int = 1, val containers: List<LibraryContainerConfig> = emptyList())

    private val binding by lazy {
        ActivityViewBindingFactory(this, true).invoke() as ActivityS3ContainerManageBinding
    }
    /**
     * The connection check shows and dismisses this dialog itself. The capacity action only shows
     * it before launching refreshCapacity.
     */
    val waitDialog by lazy { WaitDialog(this) }
    /**
     * The adapter's count and positions come from this list, which only reload replaces, so rows
     * always match the last list read.
     */
    private var containers = emptyList<LibraryContainerConfig>()
    private val adapter = ContainerAdapter()
    /**
     * Registered as a field so that registration happens before the activity starts, as the result
     * API requires. A cancelled pick delivers a null uri, which does nothing.
     */
    private val importFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { importJson(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.titleBar.toolbar.setTitle(R.string.library_container_manage)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // The page's actions are converted one to one into popup actions, keeping title and click
        // handler.
        binding.btnAdd.setOnClickListener { view ->
            ModernActionPopup.show(view, PageMenuActionsFunction(this)().map {
                ModernActionPopup.Action(title = it.title, invoke = it.onClick)
            })
        }
        reload()
    }

    fun reload() {
        containers = LibraryContainerManager.list()
        binding.tvSummary.text = getString(R.string.library_container_summary, containers.size)
        // The whole list is swapped at once, so every row is redrawn rather than individual items.
        adapter.notifyDataSetChanged()
    }

    fun pageMenuActions(): List<AppManagementMenuAction> = listOf(
        AppManagementMenuAction(getString(R.string.import_on_line)) {
            // The URL is trimmed before import, and the import runs in lifecycleScope, so it is
            // cancelled if the activity is destroyed.
            showComposeTextInputDialog(title = getString(R.string.import_on_line), hint = "https://") { url ->
                lifecycleScope.launch { importContainersFromUrl(url.trim()) }
            }
        },
        AppManagementMenuAction(getString(R.string.import_local)) {
            // Any text MIME type is accepted alongside JSON, so files saved as plain text can also
            // be picked.
            importFile.launch(arrayOf("application/json", "text/*"))
        },
    )

    fun containerActions(config: LibraryContainerConfig): List<AppManagementMenuAction> = listOf(
        AppManagementMenuAction(getString(R.string.s3_container_check)) {
            lifecycleScope.launch {
                waitDialog.show()
                // The dialog is dismissed after either outcome. A failure without a message toasts
                // an empty string.
                runCatching { checkLibraryConnection(config) }
                    .onSuccess { toastOnUi(R.string.s3_container_check_ok) }
                    .onFailure { toastOnUi(it.localizedMessage.orEmpty()) }
                waitDialog.dismiss()
            }
        },
        AppManagementMenuAction(getString(R.string.s3_container_refresh_capacity)) {
            waitDialog.show()
            lifecycleScope.launch { refreshCapacity(true, config) }
        },
        AppManagementMenuAction(getString(R.string.delete)) {
            // Deletes by id immediately; there is no confirmation step at this point. reload then
            // drops the row.
            LibraryContainerManager.delete(config.id)
            reload()
        },
    )

    /**
     * Imports an export file (its containers), one container config, or a legacy S3 container
     * (which becomes a config of its own); anything else is refused as the wrong format.
     */
    fun handleImportText(text: String) {
        // Any parse error (text that is not JSON, not an object, or has fields that do not fit)
        // becomes null, then an empty list, and ends in the wrong-format toast. Configs with a
        // blank endpoint or blank bucket are filtered out afterwards.
        val configs = runCatching {
            val json = JsonParser.parseString(text).asJsonObject
            // Checks run in order: "containers", then "s3", then top-level endpoint and bucket.
            // For example, {"endpoint":…,"bucket":…} becomes one config whose id, name and enabled
            // flag are copied from the parsed S3 container.
            when {
                json.has("containers") ->
                    GSON.fromJson<LibraryContainerExport>(json, ParseImportedContainersExport().type).containers
                json.has("s3") -> listOf(GSON.fromJson<LibraryContainerConfig>(json, ParseImportedContainersConfig().type))
                json.has("endpoint") && json.has("bucket") -> {
                    val s3 = GSON.fromJson<io.legado.app.lib.cloud.S3Container>(json, ParseImportedContainersS3().type)
                    listOf(LibraryContainerConfig(id = s3.id, name = s3.name, s3 = s3, enabled = s3.enabled))
                }
                else -> emptyList()
            }
        }.getOrNull().orEmpty().filter { it.s3.endpoint.isNotBlank() && it.s3.bucket.isNotBlank() }
        // An export whose containers all lack a bucket ends up here too, because filtering leaves
        // nothing.
        if (configs.isEmpty()) {
            toastOnUi(R.string.wrong_format)
            return
        }
        LibraryContainerManager.import(configs)
        // The count is of filtered configs: a file with 3 containers, one with a blank bucket,
        // reports 2.
        toastOnUi(getString(R.string.library_container_imported, configs.size))
        reload()
    }

    private inner class ContainerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = containers.size

        /**
         * Each holder is a full-width ComposeView that wraps its height. Its content is set at
         * bind time, not here.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(ComposeView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val config = containers[position]
            // usedBytes is rendered as a locale-formatted human-readable size before being
            // inserted into the usage string.
            val usage = getString(
                R.string.library_container_used,
                Formatter.formatFileSize(this@LibraryContainerManageActivity, config.usedBytes)
            )
            (holder.itemView as ComposeView).setContent {
                LegadoComposeTheme {
                    AppManagementListRow(
                        title = config.name.ifBlank { config.s3.bucket },
                        palette = rememberAppManagementPalette(),
                        subtitle = "${config.s3.endpoint}/${config.s3.bucket}\n$usage",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                        moreActions = ContainerActionsFunction(this@LibraryContainerManageActivity)(config)
                    )
                }
            }
        }
    }
}
