/*
 * Reloads a book's cloud backup list. It fetches the items through the activity's cache view
 * model, then has the activity render them into the given summary and list views, passing a
 * callback that holds the same views and book. If the load fails, only the summary shows an error.
 */
package io.legado.app.ui.book.info

import android.widget.LinearLayout
import android.widget.TextView
import io.legado.app.R
import io.legado.app.data.entities.Book
import io.legado.app.ui.book.cache.loadBookCloudBackupItems

internal class BookCloudBackupReload(
    private val activity: BookInfoActivity,
    private val targetBook: Book,
    private val summaryView: TextView,
    private val listLayout: LinearLayout
) {

    suspend operator fun invoke() {
        // Only an exception from the load reaches onFailure. An exception thrown while rendering
        // inside onSuccess is not caught here.
        runCatching {
            activity.cacheManageViewModel.loadBookCloudBackupItems(targetBook)
        }.onSuccess { items ->
            activity.renderBookCloudBackupItems(
                targetBook,
                summaryView,
                listLayout,
                items,
                BookCloudBackupItemsCallback(
                    summaryView = summaryView,
                    targetBook = targetBook,
                    listLayout = listLayout,
                    activity = activity
                )
            )
        }.onFailure {
            // Uses the generic error string when the exception has no localized message.
            summaryView.text = it.localizedMessage ?: activity.getString(R.string.error)
        }
    }
}
