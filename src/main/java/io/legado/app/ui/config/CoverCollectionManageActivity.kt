/*
 * Lists the cover collections of the chosen mode, day or night, as entries the manager merges from
 * local and cloud sources. Each row is a ComposeView. isNight picks the mode, and reload fills
 * entries from a coroutine, dropping the result if the mode changed meanwhile. Changes go through
 * runAction, which toasts errors and always reloads. The actions offered depend on whether an
 * entry has a local copy. Applying writes the applied id and syncs the appearance reference for
 * the collection's own mode.
 */
package io.legado.app.ui.config

import android.content.Intent
import android.os.Bundle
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
import io.legado.app.R
import io.legado.app.databinding.ActivityCoverCollectionManageBinding
import io.legado.app.help.config.AppConfig
import io.legado.app.help.config.AppearanceKitManager
import io.legado.app.help.config.CoverCollectionManager
import io.legado.app.ui.file.HandleFileContract
import io.legado.app.ui.widget.ModernActionPopup
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.readBytes
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.launch

/**
 * The cover collections of day or night mode: local ones merged with the cloud's; new, import
 * (a collection zip or a wrapped package), and per collection its images, rename, export,
 * upload, download and delete.
 */
class CoverCollectionManageActivity : AppCompatActivity() {

    private val binding by lazy { ActivityCoverCollectionManageBinding.inflate(layoutInflater) }
    /**
     * The mode starts from the app's current night setting.
     */
    private var isNight = AppConfig.isNightTheme
    private var entries = emptyList<CoverCollectionManager.Entry>()
    private val adapter = EntryAdapter()
    private val exportPackage = registerPackageExport()
    private val importFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri ?: return@registerForActivityResult
        runAction {
            // The chosen document is copied into a temp zip named by the current time in
            // milliseconds. The finally block deletes it whether the import succeeds or throws.
            val file = CoverCollectionManager.tempDir.resolve("import_${System.currentTimeMillis()}.zip")
            file.writeBytes(uri.readBytes(this))
            try {
                CoverCollectionManager.import(file, isNight)
            } finally {
                file.delete()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.btnDay.setOnClickListener { switchMode(false) }
        binding.btnNight.setOnClickListener { switchMode(true) }
        binding.btnAdd.setOnClickListener { view ->
            ModernActionPopup.show(view, listOf(
                ModernActionPopup.Action(title = getString(R.string.cover_collection_new)) {
                    showComposeTextInputDialog(title = getString(R.string.cover_collection_new)) { name ->
                        if (name.isNotBlank()) runAction { CoverCollectionManager.create(name, isNight) }
                    }
                },
                ModernActionPopup.Action(title = getString(R.string.import_local)) {
                    importFile.launch(arrayOf("application/zip", "application/octet-stream", "*/*"))
                },
            ))
        }
        switchMode(isNight)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on resume shows changes made in the detail screen, such as a new image count.
        reload()
    }

    private fun switchMode(night: Boolean) {
        isNight = night
        binding.btnDay.isSelected = !night
        binding.btnNight.isSelected = night
        val accent = getColor(R.color.accent)
        val normal = getColor(R.color.secondaryText)
        binding.btnDay.setTextColor(if (night) normal else accent)
        binding.btnNight.setTextColor(if (night) accent else normal)
        reload()
    }

    private fun reload() {
        val night = isNight
        lifecycleScope.launch {
            val loaded = runCatching { CoverCollectionManager.loadEntries(night) }
                .onFailure { toastOnUi(it.localizedMessage) }.getOrDefault(emptyList())
            // Guards against a stale load. If day is loading and night is tapped before it ends,
            // the day result is dropped.
            if (night != isNight) return@launch
            entries = loaded
            adapter.notifyDataSetChanged()
        }
    }

    /** Runs [block], toasts its error, and loads the list again. */
    private fun runAction(block: suspend () -> Unit) {
        lifecycleScope.launch {
            runCatching { block() }.onFailure { toastOnUi(it.localizedMessage) }
            // The list reloads even when the block failed, so it shows whatever state was left.
            reload()
        }
    }

    private fun open(entry: CoverCollectionManager.Entry) {
        // Cloud-only entries have no local images, so tapping them does nothing.
        if (entry.source == CoverCollectionManager.Source.REMOTE) return
        startActivity(Intent(this, CoverCollectionDetailActivity::class.java)
            .putExtra(CoverCollectionDetailActivity.EXTRA_ID, entry.collection.id)
            .putExtra(CoverCollectionDetailActivity.EXTRA_NIGHT, entry.collection.isNight))
    }

    private fun entryActions(entry: CoverCollectionManager.Entry): List<AppManagementMenuAction> {
        val actions = arrayListOf<AppManagementMenuAction>()
        val local = entry.source != CoverCollectionManager.Source.REMOTE
        if (local) {
            // The applied id is looked up for the collection's own mode, not the screen's mode.
            val applied = CoverCollectionManager.appliedId(entry.collection.isNight) == entry.collection.id
            actions += AppManagementMenuAction(getString(if (applied) R.string.cover_collection_unapply else R.string.apply)) {
                // A collection that is already applied gives null, which unapplies it. Any other
                // collection gives its own id.
                val id = entry.collection.id.takeUnless { applied }
                CoverCollectionManager.setApplied(entry.collection.isNight, id)
                AppearanceKitManager.syncCurrentCoverCollectionRef(entry.collection.isNight, id)
                reload()
            }
            actions += AppManagementMenuAction(getString(R.string.advanced_rename)) {
                showComposeTextInputDialog(title = getString(R.string.advanced_rename), defaultValue = entry.collection.name) {
                    runAction { CoverCollectionManager.rename(entry.collection, it) }
                }
            }
        }
        // Export is offered for every entry, cloud-only ones included. The zip is named after the
        // collection.
        actions += AppManagementMenuAction(getString(R.string.export)) {
            lifecycleScope.launch {
                runCatching { CoverCollectionManager.exportZip(entry) }.onSuccess { file ->
                    exportPackage.launch {
                        mode = HandleFileContract.EXPORT
                        fileData = HandleFileContract.FileData("${entry.collection.name}.zip", file, "application/zip")
                    }
                }.onFailure { toastOnUi(it.localizedMessage) }
            }
        }
        if (local) {
            actions += AppManagementMenuAction(getString(R.string.upload_to_remote)) {
                // The success toast shows only if the upload did not throw.
                runAction { CoverCollectionManager.upload(entry); toastOnUi(R.string.success) }
            }
            actions += AppManagementMenuAction(getString(R.string.delete)) {
                runAction { CoverCollectionManager.deleteLocal(entry.collection) }
            }
        } else {
            // Download is offered only for cloud-only entries.
            actions += AppManagementMenuAction(getString(R.string.package_download)) {
                runAction { CoverCollectionManager.download(entry) }
            }
        }
        return actions
    }

    private inner class EntryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = entries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(ComposeView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position]
            (holder.itemView as ComposeView).setContent {
                LegadoComposeTheme {
                    AppManagementListRow(
                        title = entry.collection.name,
                        palette = rememberAppManagementPalette(),
                        subtitle = getString(R.string.cover_collection_info, entry.collection.images.size, packageSourceText(entry.source)) +
                            if (CoverCollectionManager.appliedId(entry.collection.isNight) == entry.collection.id) " · " + getString(R.string.theme_applied) else "",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                        onClick = { open(entry) },
                        moreActions = entryActions(entry)
                    )
                }
            }
        }
    }
}
