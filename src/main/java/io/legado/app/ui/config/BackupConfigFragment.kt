/*
 * Builds the backup settings page from five action rows. Each row's summary is read from the
 * enabled cloud container or the default shared preferences when the page spec is built. Saving
 * the account calls refreshSettings so the summaries are built again. Backup, listing and restore
 * run in lifecycleScope, and their errors end as toasts. Listing and restore failures both go to
 * restoreWebDavTaskError. The ignore choice is stored as a set of backup file names under
 * AppCloudStorage.KEY_BACKUP_IGNORE. showWebDavAccountDialog, backupIgnore and restoreWebDav are
 * public, while the other dialogs and tasks are private.
 */
package io.legado.app.ui.config

import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import io.legado.app.R
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.DirectLinkUpload
import io.legado.app.lib.cloud.S3Container
import io.legado.app.ui.config.compose.ComposeSettingFragment
import io.legado.app.ui.config.compose.SettingActionSpec
import io.legado.app.ui.config.compose.SettingPageSpec
import io.legado.app.ui.config.compose.SettingSectionSpec
import io.legado.app.ui.widget.compose.showComposeTextFormDialogWithChecks
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Backup settings: the cloud account that holds the backups, making one, restoring one of them, the parts
 * of a backup that a restore leaves alone, and the direct-link file host that shares upload to.
 */
class BackupConfigFragment : ComposeSettingFragment() {

    /**
     * The position in ignoreItems is also the index of the check box in backupIgnore, both when
     * reading and when saving. A stored set of {"replaceRule.json"} therefore ticks index 1.
     */
    companion object {
        /** The backup files that a restore can leave out, with their labels. */
        val ignoreItems = listOf(
            "bookshelf.json" to R.string.bookshelf,
            "replaceRule.json" to R.string.replace_rule,
        )
    }

    override val titleRes: Int = R.string.backup_restore

    override fun buildPageSpec(): SettingPageSpec {
        // The rule "first enabled container" is the same one showWebDavAccountDialog uses, so the
        // summary names the container the editor opens. The summary reads "endpoint/bucket", or
        // the not-configured text when no container is enabled.
        val account = AppCloudStorage.listContainers().firstOrNull { it.enabled }
        return SettingPageSpec(
            titleRes = titleRes,
            sections = listOf(
                SettingSectionSpec(
                    title = getString(R.string.cloud_storage),
                    items = listOf(
                        SettingActionSpec(
                            key = "webDavAccount",
                            title = getString(R.string.webdav_account_manage),
                            summary = account?.let { "${it.endpoint}/${it.bucket}" }
                                ?: getString(R.string.webdav_not_configured),
                            onClick = BackupConfigFragmentWebDavAccountAction(this)
                        ),
                        SettingActionSpec(
                            key = "backup",
                            title = getString(R.string.menu_backup),
                            summary = getString(R.string.backup_summary),
                            onClick = { backup() }
                        ),
                        SettingActionSpec(
                            key = "restore",
                            title = getString(R.string.menu_restore),
                            summary = getString(R.string.restore_summary),
                            onClick = { restore() }
                        ),
                        SettingActionSpec(
                            key = "backupIgnore",
                            title = getString(R.string.restore_ignore),
                            summary = ignoreItems.filter { it.first in ignored() }
                                .joinToString { getString(it.second) },
                            onClick = BackupConfigFragmentIgnoreAction(this)
                        ),
                        SettingActionSpec(
                            key = DirectLinkUpload.KEY_URL,
                            title = getString(R.string.upload_url),
                            summary = prefs.getString(DirectLinkUpload.KEY_URL, null),
                            onClick = { editUploadUrl() }
                        ),
                    )
                )
            )
        )
    }

    /**
     * The preferences are fetched again on each read through requireContext, which throws when the
     * fragment is not attached.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(requireContext())

    /**
     * A missing set reads as empty, so nothing is ignored by default.
     */
    private fun ignored(): Set<String> = prefs.getStringSet(AppCloudStorage.KEY_BACKUP_IGNORE, null).orEmpty()

    /** Ticks the parts of a backup that a restore leaves alone. */
    fun backupIgnore() {
        val ignored = ignored()
        // Empty labels and values give a dialog with check boxes only and no text fields.
        showComposeTextFormDialogWithChecks(
            title = getString(R.string.restore_ignore),
            labels = emptyList(),
            values = emptyList(),
            checkItems = ignoreItems.map { getString(it.second) },
            checkedItems = ignoreItems.indices.filter { ignoreItems[it].first in ignored }.toSet(),
            positiveText = getString(R.string.ok),
            negativeText = getString(R.string.cancel)
        ) { _, checked ->
            prefs.edit {
                // The whole set is replaced by the ticked names. For example, checked = [true,
                // false] stores {"bookshelf.json"}, and any stored name that is not in ignoreItems
                // is dropped.
                putStringSet(
                    AppCloudStorage.KEY_BACKUP_IGNORE,
                    ignoreItems.filterIndexed { index, _ -> checked[index] }.map { it.first }.toSet()
                )
            }
        }
    }

    /** Sets the address of the direct-link file host that the shares upload to. */
    private fun editUploadUrl() {
        // The entered address is trimmed before it is stored, so a blank entry stores an empty
        // string.
        requireContext().showComposeTextInputDialog(
            getString(R.string.upload_url), "http://", prefs.getString(DirectLinkUpload.KEY_URL, null)
        ) { prefs.edit { putString(DirectLinkUpload.KEY_URL, it.trim()) } }
    }

    /** Edits the S3 account of the backups: the first enabled container. */
    fun showWebDavAccountDialog() {
        val containers = AppCloudStorage.listContainers()
        // With no enabled container, a new one with a random UUID id is edited. Saving it adds a
        // container instead of replacing one.
        val current = containers.firstOrNull { it.enabled } ?: S3Container(id = UUID.randomUUID().toString())
        showComposeTextFormDialogWithChecks(
            title = getString(R.string.webdav_account_manage),
            labels = listOf(
                getString(R.string.s3_endpoint), getString(R.string.s3_bucket), getString(R.string.s3_access_key),
                getString(R.string.s3_secret_key), getString(R.string.s3_root_path)
            ),
            values = current.run { listOf(endpoint, bucket, accessKey, secretKey, rootPath) },
            checkItems = emptyList(),
            checkedItems = emptySet(),
            positiveText = getString(R.string.ok),
            negativeText = getString(R.string.cancel)
        ) { values, _ ->
            val edited = current.copy(
                name = current.name.ifBlank { getString(R.string.cloud_storage) },
                endpoint = values[0].trim(), bucket = values[1].trim(), accessKey = values[2].trim(),
                secretKey = values[3].trim(), rootPath = values[4].trim(), enabled = true
            )
            // The edited container goes to the head of the list, and the old copy with the same id
            // is removed. The others keep their own enabled flags. For example, [A disabled, B
            // enabled] with B edited becomes [B', A].
            AppCloudStorage.saveContainers(listOf(edited) + containers.filter { it.id != current.id })
            // Rebuilds the page so the account summary shows the new endpoint and bucket.
            refreshSettings()
        }
    }

    /** Backs the shelf and the replace rules up to the cloud account. */
    private fun backup() {
        lifecycleScope.launch {
            // The value returned by the backup is formatted into the success message.
            runCatching { AppCloudStorage.backup() }
                .onSuccess { toastOnUi(getString(R.string.backup_success, it)) }
                .onFailure { toastOnUi("云端备份出错\n${it.localizedMessage}") }
        }
    }

    /** Lists the cloud backups and restores the one picked. */
    private fun restore() {
        lifecycleScope.launch {
            // An empty list only toasts. Otherwise the dialog gets the backup names and this
            // fragment.
            runCatching { AppCloudStorage.backups() }
                .onSuccess { files ->
                    if (files.isEmpty()) toastOnUi(R.string.restore_none)
                    else showRestoreDialog(requireContext(), ArrayList(files.map { it.name }), this@BackupConfigFragment)
                }
                .onFailure { restoreWebDavTaskError(it) }
        }
    }

    /**
     * Restores the backup with the given name. It shares the error handler with the listing in
     * restore.
     */
    fun restoreWebDav(name: String) {
        lifecycleScope.launch {
            runCatching { restoreWebDavTask(name) }
                .onSuccess { toastOnUi(R.string.restore_success) }
                .onFailure { restoreWebDavTaskError(it) }
        }
    }
}
