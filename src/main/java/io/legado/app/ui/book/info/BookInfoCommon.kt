package io.legado.app.ui.book.info

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import io.legado.app.R
import io.legado.app.help.book.isImage
import io.legado.app.ui.book.manga.ReadMangaActivity
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.video.VideoPlayerActivity
import io.legado.app.utils.toastOnUi
import io.legado.app.ui.widget.dialog.VariableDialog
import io.legado.app.utils.showDialogFragment

/** The book's variables in VariableDialog; both info screens open them so. */
internal fun AppCompatActivity.showBookVariableDialog(viewModel: BookInfoViewModel) {
    val book = viewModel.bookData.value ?: return
    viewModel.execute { BookVariableReader(book).invoke(this) }.onSuccess {
        showDialogFragment(VariableDialog(getString(R.string.set_book_variable), book.bookUrl, it, getString(R.string.book_variable_comment)))
    }
}

/** The source's variables, with the source's own comment when it has one. */
internal fun AppCompatActivity.showSourceVariableDialog(viewModel: BookInfoViewModel) {
    val source = viewModel.bookSource ?: return
    viewModel.execute { SourceVariableReader(source).invoke(this) }.onSuccess {
        showDialogFragment(
            VariableDialog(
                getString(R.string.set_source_variable), source.bookSourceUrl, it,
                source.variableComment ?: getString(R.string.source_variable_comment)
            )
        )
    }
}

/** A variable the dialog gave back: the source's under its URL, else the book's. */
internal fun saveBookInfoVariable(viewModel: BookInfoViewModel, key: String, variable: String) {
    val source = viewModel.bookSource
    if (source != null && key == source.bookSourceUrl) {
        viewModel.execute { source.variable = variable }
    } else {
        viewModel.upBook { it.customVariable = variable }
    }
}

/** Opens the reader (a video: the player, an image book: the manga reader) at the book's chapter once the book and its TOC are stored. */
internal fun AppCompatActivity.openReader(viewModel: BookInfoViewModel) {
    if (viewModel.chapterListData.value.isNullOrEmpty()) {
        toastOnUi(R.string.load_toc)
        return
    }
    viewModel.saveForRead { book ->
        val reader = when {
            viewModel.isVideo -> VideoPlayerActivity::class.java
            book.isImage -> ReadMangaActivity::class.java
            else -> ReadBookActivity::class.java
        }
        startActivity(Intent(this, reader).putExtra("bookUrl", book.bookUrl))
    }
}
