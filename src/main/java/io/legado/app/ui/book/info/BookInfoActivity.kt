package io.legado.app.ui.book.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelLazy
import io.legado.app.R
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.SearchBook
import io.legado.app.databinding.ActivityBookInfoBinding
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.book.toc.TocActivity
import io.legado.app.ui.video.VideoPlayerActivity
import io.legado.app.ui.widget.image.CoverImageView
import io.legado.app.utils.dpToPx
import io.legado.app.utils.toastOnUi

/**
 * A book's info: cover, name, author, source, kinds, intro and TOC; read it, keep it on the shelf,
 * pull to read its info and TOC again. Started with the extra "bookUrl" (and, for a book not yet
 * stored, the search result's fields, see [start]).
 */
class BookInfoActivity : AppCompatActivity() {

    val binding by lazy { ActivityBookInfoBinding.inflate(layoutInflater) }
    val viewModel by ViewModelLazy(
        BookInfoViewModel::class, BookInfoViewModelStore(this), BookInfoViewModelFactory(this),
        BookInfoViewModelExtras(null, this)
    )
    private val tocLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data?.takeIf { result.resultCode == RESULT_OK } ?: return@registerForActivityResult
        viewModel.applyToc(data.getIntExtra("index", 0), data.getIntExtra("chapterPos", 0))
    }
    private val tvIntro by lazy { TextView(this).also { binding.tvIntroContainer.addView(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.titleBar.toolbar.title = getString(R.string.book_info)
        viewModel.bookData.observe(this) { showBook(it) }
        viewModel.chapterListData.observe(this) { upToc(it) }
        viewModel.errorData.observe(this) { msg ->
            binding.refreshLayout.isRefreshing = false
            if (viewModel.chapterListData.value.isNullOrEmpty()) binding.tvToc.text = getString(R.string.error_load_toc)
            msg?.let { toastOnUi(it) }
        }
        binding.refreshLayout.setOnRefreshListener { refreshBook() }
        binding.tvRead.setOnClickListener { readBook() }
        binding.tvTocView.setOnClickListener { openChapterList() }
        binding.tvShelf.setOnClickListener {
            if (!viewModel.inBookshelf) viewModel.addToBookshelf { upShelf() }
        }
        binding.tvToc.text = getString(R.string.load_toc)
        viewModel.initData(intent)
    }

    fun refreshBook() {
        binding.refreshLayout.isRefreshing = true
        binding.tvToc.text = getString(R.string.load_toc)
        viewModel.refreshBook()
    }

    private fun showBook(book: Book) = binding.run {
        ivCover.load(book.coverUrl, book.name, book.author, book.origin, CoverImageView.CoverStyle.GRID, null, lifecycle, true, true, true)
        tvName.text = book.name
        tvAuthor.text = getString(R.string.author_show, book.author)
        tvOrigin.text = getString(R.string.origin_show, book.originName)
        tvLasted.text = getString(R.string.lasted_show, book.latestChapterTitle.orEmpty())
        tvLasted.isVisible = !book.latestChapterTitle.isNullOrEmpty()
        lbKind.removeAllViews()
        book.kind?.split(",", " ")?.filter { it.isNotBlank() }?.forEach { kind ->
            lbKind.addView(TextView(this@BookInfoActivity).apply {
                text = kind
                textSize = 11f
                setPadding(0, 0, 8.dpToPx(), 0)
            })
        }
        tvIntro.text = (book.customIntro ?: book.intro)?.takeIf { it.isNotBlank() } ?: getString(R.string.intro_show_null)
        upShelf()
    }

    private fun upToc(toc: List<BookChapter>) = binding.run {
        refreshLayout.isRefreshing = false
        tvToc.text = getString(R.string.toc_show, toc.size)
        val book = viewModel.bookData.value
        tvTocFull.text = (toc.getOrNull(book?.durChapterIndex ?: 0) ?: toc.lastOrNull())?.title.orEmpty()
    }

    private fun upShelf() {
        binding.tvShelf.text = getString(if (viewModel.inBookshelf) R.string.in_bookshelf else R.string.add_to_shelf)
    }

    /** Opens the TOC once the book and its TOC are stored; a picked chapter becomes the book's place. */
    private fun openChapterList() {
        if (viewModel.chapterListData.value.isNullOrEmpty()) return
        viewModel.saveForRead { book ->
            tocLauncher.launch(Intent(this, TocActivity::class.java).putExtra("bookUrl", book.bookUrl))
        }
    }

    /** Opens the reader (a video: the player) at the book's chapter once the book and its TOC are stored. */
    private fun readBook() {
        if (viewModel.chapterListData.value.isNullOrEmpty()) {
            toastOnUi(R.string.load_toc)
            return
        }
        viewModel.saveForRead { book ->
            val reader = if (viewModel.isVideo) VideoPlayerActivity::class.java else ReadBookActivity::class.java
            startActivity(Intent(this, reader).putExtra("bookUrl", book.bookUrl))
        }
    }

    companion object {
        fun start(context: Context, book: SearchBook) {
            context.startActivity(
                Intent(context, BookInfoActivity::class.java)
                    .putExtra("bookUrl", book.bookUrl)
                    .putExtra("origin", book.origin)
                    .putExtra("originName", book.originName)
                    .putExtra("name", book.name)
                    .putExtra("author", book.author)
                    .putExtra("kind", book.kind)
                    .putExtra("coverUrl", book.coverUrl)
                    .putExtra("intro", book.intro)
            )
        }
    }
}
