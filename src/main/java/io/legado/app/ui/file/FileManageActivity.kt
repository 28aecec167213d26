/*
 * Shows a browsable list of the app's storage folders inside a Compose view placed in a
 * view-binding layout. Two Compose state fields drive it. `dir` picks what is listed: null lists
 * the roots, otherwise that folder's children. `revision` forces a fresh listing after a delete.
 * Row taps and menu actions call `open`, `share` or `delete`, and the back callback walks `dir` up
 * to the root list before closing.
 */
package io.legado.app.ui.file

import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.webkit.MimeTypeMap
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import io.legado.app.R
import io.legado.app.databinding.ActivityFileManageBinding
import io.legado.app.ui.widget.compose.AppManagementLazyColumn
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.utils.FileUtils
import io.legado.app.utils.share
import io.legado.app.utils.toastOnUi
import java.io.File
import java.util.Locale

/**
 * Browses the app's own folders (files, cache and their external twins): a tap opens a folder or
 * a file, a row's menu opens, shares or deletes it; back goes up a folder, then closes.
 */
class FileManageActivity : AppCompatActivity() {

    private val binding by lazy { ActivityFileManageBinding.inflate(layoutInflater) }
    /**
     * Null means the root list. This is Compose state, so assigning it recomposes the screen with
     * the new listing.
     */
    private var dir by mutableStateOf<File?>(null)
    /**
     * Counter that exists only to be read during composition, so incrementing it re-runs the
     * folder listing, which Compose cannot observe on its own.
     */
    private var revision by mutableIntStateOf(0)

    /**
     * Rebuilt on every access. `listOfNotNull` drops external folders that are null, for example
     * when external storage is unavailable, and `distinct` removes any repeated path.
     */
    private val roots: List<File>
        get() = listOfNotNull(filesDir, cacheDir, getExternalFilesDir(null), externalCacheDir).distinct()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Back goes up one level at a time. From files/a it goes to files. From files, which is a
        // root, `takeUnless` yields null and the root list returns. From the root list it
        // finishes.
        onBackPressedDispatcher.addCallback(this) {
            val current = dir ?: return@addCallback finish()
            dir = current.parentFile.takeUnless { current in roots }
        }
        binding.container.addView(ComposeView(this).apply {
            setContent {
                LegadoComposeTheme {
                    val palette = rememberAppManagementPalette()
                    // Read but not used, so that changing `revision` recomposes this block.
                    revision
                    val current = dir
                    // If `listFiles` returns null, the roots are listed under the folder's path.
                    // Sorting puts folders first, because false sorts before true, and then orders
                    // by lowercased name: directory B, directory c, then a.txt.
                    val files = current?.listFiles()?.filterNot { it.isHiddenWorkspaceBackupDir() }
                        ?.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase(Locale.ROOT) }))
                        ?: roots
                    Column(Modifier.fillMaxSize()) {
                        Text(
                            text = current?.absolutePath ?: getString(R.string.file_manage),
                            modifier = Modifier.padding(16.dp),
                            color = palette.settings.primaryText,
                            fontSize = 16.sp
                        )
                        AppManagementLazyColumn(palette, Modifier.fillMaxSize()) {
                            // Keys are absolute paths, unique within one listing. Root rows show
                            // full paths on up to three lines and have no menu.
                            items(files, key = { it.absolutePath }) { file ->
                                AppManagementListRow(
                                    title = if (current == null) file.absolutePath else file.name,
                                    palette = palette,
                                    titleMaxLines = if (current == null) 3 else 1,
                                    subtitle = if (file.isDirectory) getString(R.string.file_folder)
                                    else Formatter.formatFileSize(this@FileManageActivity, file.length()),
                                    onClick = { open(file) },
                                    moreActions = if (current == null) emptyList() else listOf(
                                        AppManagementMenuAction(getString(R.string.file_open)) { open(file) },
                                        AppManagementMenuAction(getString(R.string.share)) {
                                            share(file, mimeType(file))
                                        },
                                        AppManagementMenuAction(getString(R.string.file_delete)) { delete(file) },
                                    )
                                )
                            }
                        }
                    }
                }
            }
        })
    }

    private fun open(file: File) {
        if (file.isDirectory) {
            dir = file
            return
        }
        // The authority is the package name plus ".fileProvider" and must match the provider the
        // app declares.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileProvider", file)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType(file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // If no app can handle the intent, or the launch throws, a toast is shown instead of
        // crashing.
        runCatching { startActivity(intent) }.onFailure { toastOnUi(R.string.file_not_supported) }
    }

    private fun delete(file: File) {
        AlertDialog.Builder(this)
            .setTitle(R.string.file_delete)
            .setMessage(getString(R.string.file_delete_confirm, file.name))
            .setPositiveButton(R.string.ok) { _, _ ->
                FileUtils.delete(file, true)
                // The deletion changes no Compose state, so the counter bump is what refreshes the
                // list.
                revision++
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun mimeType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT)) ?: "*/*"
}


/**
 * The match ignores case, so ".Backup" and ".BACKUPS" are also left out of folder listings.
 */
private fun File.isHiddenWorkspaceBackupDir(): Boolean {
    val hiddenWorkspaceBackupDirNames = setOf(".backup", ".backups")
    return name.lowercase(Locale.ROOT) in hiddenWorkspaceBackupDirNames
}
