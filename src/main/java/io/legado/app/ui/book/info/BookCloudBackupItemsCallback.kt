/*
 * Carries out the row actions of the book info screen's cloud-backup dialog through the activity's
 * cache manage view model. upload sends the local cache with the MERGE strategy. download first
 * asks whether to merge or overwrite. restore puts a cached copy on the shelf. All three go
 * through run, which does the work on the IO dispatcher. On success it shows a toast and lists the
 * caches again via BookInfoActivity.reloadBookCloudBackup; on failure it writes the error into the
 * summary view.
 */
package io.legado.app.ui.book.info

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.entities.Book
import io.legado.app.ui.book.cache.CacheBookItem
import io.legado.app.ui.book.cache.CacheSyncStrategy
import io.legado.app.ui.book.cache.restoreCacheToBookshelf
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The actions of the book's cloud-backup dialog: upload a cache, download one (keeping the local
 * files or letting the cloud's win), put a cached copy on the shelf. Each ends by listing again;
 * an error goes to the dialog's summary.
 */
class BookCloudBackupItemsCallback(
    private val summaryView: TextView,
    private val targetBook: Book,
    private val listLayout: LinearLayout,
    private val activity: BookInfoActivity,
) {

    fun upload(item: CacheBookItem) = run(R.string.cache_manage_uploaded) {
        activity.cacheManageViewModel.uploadCacheItem(item, CacheSyncStrategy.MERGE)
    }

    fun download(item: CacheBookItem) {
        // The picked item's index selects a strategy by its position in entries. Index 0 takes the
        // first entry and 1 the second, so the two labels must stay in the same order as
        // CacheSyncStrategy's entries.
        val strategies = CacheSyncStrategy.entries
        AlertDialog.Builder(activity)
            .setItems(arrayOf(activity.getString(R.string.cache_sync_merge), activity.getString(R.string.cache_sync_overwrite))) { _, which ->
                run(R.string.cache_manage_downloaded) {
                    // A false result makes check throw an IllegalStateException carrying the
                    // no-cache message, which run then shows in the summary.
                    check(activity.cacheManageViewModel.downloadRemoteCache(item, strategies[which])) {
                        activity.getString(R.string.cache_manage_no_cache)
                    }
                }
            }
            .show()
    }

    fun restore(item: CacheBookItem) = run(R.string.cache_manage_restored) {
        // A false result from the restore fails the same way, with the missing-manifest message.
        check(activity.cacheManageViewModel.restoreCacheToBookshelf(item)) { activity.getString(R.string.cache_manage_manifest_missing) }
    }

    private fun run(doneRes: Int, block: suspend () -> Unit) {
        activity.lifecycleScope.launch {
            // runCatching catches whatever the block throws, failed checks included. Both outcomes
            // are then handled on the lifecycle scope's main dispatcher, where the views can be
            // touched.
            runCatching { withContext(Dispatchers.IO) { block() } }
                .onSuccess {
                    activity.toastOnUi(doneRes)
                    BookInfoActivity.reloadBookCloudBackup(summaryView, targetBook, listLayout, activity)
                }
                .onFailure { summaryView.text = it.localizedMessage ?: activity.getString(R.string.error) }
        }
    }
}
