package io.legado.app.ui.book.info

import android.widget.LinearLayout
import android.widget.TextView

import io.legado.app.data.entities.Book

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * Holds the summary view, book, list layout and activity, so every invoke reloads the backup
 * dialog with these same four arguments.
 */
private class ShowBookCloudBackupReloadRef(
    private val summaryView: TextView,
    private val targetBook: Book,
    private val listLayout: LinearLayout,
    private val activity: BookInfoActivity
) : FunctionReferenceImpl(0, Intrinsics.Kotlin::class.java, "reload", "showBookCloudBackupDialog\$reload(Landroid/widget/TextView;Lio/legado/app/data/entities/Book;Landroid/widget/LinearLayout;Lio/legado/app/ui/book/info/BookInfoActivity;)V", 0), Function0<Unit> {
    override fun invoke() {
        BookInfoActivity.`showBookCloudBackupDialog$reload`(summaryView, targetBook, listLayout, activity)
    }
}
