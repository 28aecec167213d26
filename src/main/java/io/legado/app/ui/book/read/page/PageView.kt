package io.legado.app.ui.book.read.page

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import io.legado.app.R
import io.legado.app.databinding.ViewBookPageBinding
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.page.entities.TextChapter
import io.legado.app.ui.book.read.page.provider.ChapterProvider

/**
 * One reading page: the header tips (chapter title), the content and the footer tips (chapter
 * and page progress).
 */
class PageView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val binding = ViewBookPageBinding.inflate(LayoutInflater.from(context), this, true)

    fun setContent(textChapter: TextChapter?, pageIndex: Int, msg: String?) = binding.run {
        val page = textChapter?.getPage(pageIndex)
        contentTextView.setContent(page)
        tvHeaderLeft.text = msg ?: textChapter?.title ?: ReadBook.book?.name.orEmpty()
        tvFooterLeft.text = if (textChapter == null) "" else
            context.getString(R.string.page_progress, textChapter.position + 1, textChapter.chapterSize)
        tvFooterRight.text = if (page == null) "" else
            context.getString(R.string.page_progress, pageIndex + 1, textChapter.pageSize)
    }

    internal fun onContentSizeChanged(width: Int, height: Int) {
        if (ChapterProvider.upViewSize(width, height)) ReadBook.loadContent()
    }
}
