/*
 * Function object that holds a summary TextView, a book, a LinearLayout and an activity, so each
 * invocation reruns BookInfoActivity.reloadBookCloudBackup with the same four values in
 * constructor order.
 */
package io.legado.app.ui.book.info

import android.widget.LinearLayout
import android.widget.TextView

import io.legado.app.data.entities.Book

import kotlin.jvm.functions.Function0

private class ShowBookCloudBackupReloadRef(
    private val summaryView: TextView,
    private val targetBook: Book,
    private val listLayout: LinearLayout,
    private val activity: BookInfoActivity
) : Function0<Unit> {
    override fun invoke() {
        BookInfoActivity.reloadBookCloudBackup(summaryView, targetBook, listLayout, activity)
    }
}
