/*
 * Shows one book's details and lets the user act on it. onCreate sets up the toolbar menu and
 * click handlers, observes the view model's book, chapter list and error, then passes the start
 * intent to initData. Each book update runs showBook, which fills the views, rebuilds the kind
 * tags, updates the menu items and launches loads for read time, character count and AI image
 * count. Each chapter list runs upToc. The companion runs source scripts and lists cloud backups
 * for the dialog that is built here.
 */
package io.legado.app.ui.book.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.script.rhino.RhinoContext
import io.legado.app.ui.book.cache.CacheBookItem
import io.legado.app.ui.book.cache.CacheManageViewModel
import io.legado.app.ui.about.formatReadDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelLazy
import io.legado.app.data.appDb
import io.legado.app.help.book.characterBookKey
import io.legado.app.help.ai.AiImageGalleryManager
import io.legado.app.ui.main.ai.AiImageGalleryActivity
import io.legado.app.R
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.databinding.ActivityBookInfoBinding
import io.legado.app.ui.book.cache.CacheManageActivity
import io.legado.app.ui.book.character.BookCharacterManageActivity
import io.legado.app.ui.book.manage.SourcePickerDialog
import io.legado.app.ui.book.toc.TocActivity
import io.legado.app.ui.widget.image.CoverImageView
import io.legado.app.ui.widget.dialog.VariableDialog
import io.legado.app.utils.dpToPx
import io.legado.app.utils.sendToClip
import io.legado.app.utils.showDialogFragment
import io.legado.app.utils.toastOnUi

/**
 * A book's info: cover, name, author, source, kinds, intro and TOC; read it, keep it on the shelf,
 * pull to read its info and TOC again. Started with the extra "bookUrl" (and, for a book not yet
 * stored, the search result's fields, see [start]).
 */
class BookInfoActivity : AppCompatActivity(), SourcePickerDialog.Callback, VariableDialog.Callback {

    val binding by lazy { ActivityBookInfoBinding.inflate(layoutInflater) }
    /**
     * The view model is built with this screen's own store, factory and extras classes, all given
     * this activity.
     */
    val viewModel by ViewModelLazy(
        BookInfoViewModel::class, BookInfoViewModelStore(this), BookInfoViewModelFactory(this),
        BookInfoViewModelExtras(null, this)
    )
    /**
     * The TOC screen sends back the picked chapter's index and position. A result other than
     * RESULT_OK, or one without data, is ignored. A missing extra counts as 0.
     */
    private val tocLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data?.takeIf { result.resultCode == RESULT_OK } ?: return@registerForActivityResult
        viewModel.applyToc(data.getIntExtra("index", 0), data.getIntExtra("chapterPos", 0))
    }
    val cacheManageViewModel by viewModels<CacheManageViewModel>()
    /**
     * Created and added to the intro container on first access; it shares the container with
     * webIntro.
     */
    private val tvIntro by lazy { TextView(this).also { binding.tvIntroContainer.addView(it) } }
    /**
     * Created on first access and then appended to the detail panel. A tap opens the character
     * manager, the same as the menu entry.
     */
    private val tvCharacters by lazy {
        TextView(this).also {
            it.setPadding(0, 8.dpToPx(), 0, 8.dpToPx())
            it.setOnClickListener { openCharacters() }
            binding.llDetailContentPanel.addView(it)
        }
    }
    /** The book's AI images panel: how many the gallery holds for this book; a tap opens them. */
    private val tvAiImages by lazy {
        TextView(this).also {
            it.setPadding(0, 8.dpToPx(), 0, 8.dpToPx())
            // The action is built once with the activity and is invoked on every tap.
            val open = OpenBookAiImageGalleryAction(this)
            it.setOnClickListener { open() }
            binding.llDetailContentPanel.addView(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.titleBar.toolbar.title = getString(R.string.book_info)
        binding.titleBar.toolbar.inflateMenu(R.menu.book_info)
        // Every menu action needs a loaded book. Until bookData has a value, clicks are consumed
        // and do nothing.
        binding.titleBar.toolbar.setOnMenuItemClickListener { item ->
            val book = viewModel.bookData.value ?: return@setOnMenuItemClickListener true
            when (item.itemId) {
                R.id.menu_refresh -> refreshBook()
                R.id.menu_copy_book_url -> sendToClip(book.bookUrl)
                R.id.menu_copy_toc_url -> sendToClip(book.tocUrl)
                R.id.menu_can_update -> setBookCanUpdate(!book.canUpdate)
                R.id.menu_clear_cache -> viewModel.clearCache { toastOnUi(R.string.clear_cache_success) }
                R.id.menu_set_book_variable -> setBookVariable()
                R.id.menu_set_source_variable -> setSourceVariable()
                R.id.menu_cloud_backup -> showBookCloudBackupDialog()
                R.id.menu_cache_manage -> startActivity(Intent(this, CacheManageActivity::class.java))
                R.id.menu_characters -> openCharacters()
                // Switches to the Compose version of this screen with a copy of the same intent
                // and its extras, then closes this one.
                R.id.menu_compose_info -> {
                    startActivity(Intent(intent).setClass(this, BookInfoComposeActivity::class.java))
                    finish()
                }
                R.id.menu_login -> openSourceLogin()
                R.id.menu_custom_button -> callSourceCustomButton()
            }
            true
        }
        viewModel.bookData.observe(this) { showBook(it) }
        viewModel.chapterListData.observe(this) { upToc(it) }
        // An error stops the refresh spinner. The TOC line shows the load error only when no
        // chapter list exists yet, so a failed refresh with chapters already loaded does not
        // replace it with the error.
        viewModel.errorData.observe(this) { msg ->
            binding.refreshLayout.isRefreshing = false
            if (viewModel.chapterListData.value.isNullOrEmpty()) binding.tvToc.text = getString(R.string.error_load_toc)
            msg?.let { toastOnUi(it) }
        }
        binding.refreshLayout.setOnRefreshListener { refreshBook() }
        binding.tvRead.setOnClickListener { readBook() }
        binding.tvTocView.setOnClickListener { openChapterListSafely() }
        // The tap only adds. A book already on the shelf ignores it, and the label is updated in
        // the view model's callback.
        binding.tvShelf.setOnClickListener {
            if (!viewModel.inBookshelf) viewModel.addToBookshelf { upShelf() }
        }
        binding.tvChangeSource.setOnClickListener {
            viewModel.bookData.value?.let { showDialogFragment(SourcePickerDialog(it.name, it.author, it.origin)) }
        }
        // This text stays until the first chapter list or error arrives.
        binding.tvToc.text = getString(R.string.load_toc)
        viewModel.initData(intent)
    }

    /** Back from the reader or the TOC: the place they stored shows and is kept. */
    override fun onRestart() {
        super.onRestart()
        viewModel.upPlace()
    }

    fun setBookCanUpdate(canUpdate: Boolean) {
        // The menu's check mark is set from book.canUpdate in showBook.
        viewModel.upBook { it.canUpdate = canUpdate }
    }

    fun setBookVariable() = showBookVariableDialog(viewModel)

    fun setSourceVariable() = showSourceVariableDialog(viewModel)

    override fun setVariable(key: String, variable: String) = saveBookInfoVariable(viewModel, key, variable)

    /** The book's caches here and in the cloud, with upload, download and back to the shelf. */
    fun showBookCloudBackupDialog() {
        // Without a loaded book, no dialog opens.
        val book = viewModel.bookData.value ?: return
        val pad = 16.dpToPx()
        val summary = TextView(this).apply { setPadding(pad, pad / 2, pad, pad / 2); setText(R.string.loading) }
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(summary)
            addView(ScrollView(context).apply { addView(list) })
        }
        // The dialog first shows "loading". reloadBookCloudBackup then fills the summary and the
        // list, and the callback refills these same views after every action.
        AlertDialog.Builder(this).setTitle(R.string.book_cloud_backup).setView(content)
            .setNegativeButton(R.string.close, null).show()
        reloadBookCloudBackup(summary, book, list, this)
    }

    /**
     * Fills the dialog with one row per cache item. The summary gives the item count and the local
     * and cloud chapter totals. Example: items with 5 and 0 local chapters and 3 and 7 cloud
     * chapters give 2 items, 5 local, 10 cloud.
     */
    fun renderBookCloudBackupItems(
        book: Book, summaryView: TextView, listLayout: LinearLayout, items: List<CacheBookItem>,
        callback: BookCloudBackupItemsCallback,
    ) {
        summaryView.text = if (items.isEmpty()) getString(R.string.cache_manage_empty) else getString(
            R.string.cache_manage_summary, items.size, items.sumOf { it.localCachedCount }, items.sumOf { it.remoteCachedCount }
        )
        // The rows are rebuilt from scratch on each reload, so listing again after an action never
        // duplicates them.
        listLayout.removeAllViews()
        items.forEach { item ->
            listLayout.addView(LinearLayout(this).apply {
                val pad = 16.dpToPx()
                setPadding(pad, 0, pad, 0)
                addView(TextView(context).apply {
                    text = item.book.originName + " " + getString(R.string.cache_manage_counts, item.localCachedCount, item.remoteCachedCount)
                }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                // Appends one tappable label at the row's end, after the weighted name that takes
                // the remaining width.
                fun action(res: Int, run: () -> Unit) = addView(TextView(context).apply {
                    setText(res)
                    setPadding(pad / 2, pad / 2, pad / 2, pad / 2)
                    setOnClickListener { run() }
                })
                // Upload needs local chapters and download needs a cloud file name. "To shelf"
                // needs local chapters and appears only for a copy whose bookUrl differs from the
                // book shown.
                if (item.localCachedCount > 0) action(R.string.cache_manage_upload) { callback.upload(item) }
                if (item.remoteFileName != null) action(R.string.cache_manage_download) { callback.download(item) }
                if (item.localCachedCount > 0 && item.book.bookUrl != book.bookUrl) {
                    action(R.string.cache_manage_to_shelf) { callback.restore(item) }
                }
            })
        }
    }

    /**
     * Called by SourcePickerDialog with the chosen source, the book found there and its TOC; the
     * view model performs the switch.
     */
    override fun changeTo(source: BookSource, book: Book, toc: List<BookChapter>) {
        viewModel.changeTo(source, book, toc)
    }

    /**
     * The spinner and the "loading" label are set before the reload; upToc or the error observer
     * clears the spinner.
     */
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
        // The latest-chapter line is hidden when the book has no latest chapter title.
        tvLasted.isVisible = !book.latestChapterTitle.isNullOrEmpty()
        lbKind.removeAllViews()
        // Kinds are split on both commas and spaces, and blanks are dropped. Example: "Fantasy,
        // Epic" splits into "Fantasy", "" and "Epic", giving two tags.
        book.kind?.split(",", " ")?.filter { it.isNotBlank() }?.forEach { kind ->
            lbKind.addView(TextView(this@BookInfoActivity).apply {
                text = kind
                textSize = 11f
                setPadding(0, 0, 8.dpToPx(), 0)
            })
        }
        titleBar.toolbar.menu.findItem(R.id.menu_can_update)?.isChecked = book.canUpdate
        // Login shows only when the source has a non-blank loginUrl, which openSourceLogin runs as
        // a script. The custom button shows only when sourceButtons finds at least one row.
        viewModel.bookSource.let { source ->
            titleBar.toolbar.menu.findItem(R.id.menu_login)?.isVisible = !source?.loginUrl.isNullOrBlank()
            titleBar.toolbar.menu.findItem(R.id.menu_custom_button)?.isVisible = source != null && sourceButtons(source).isNotEmpty()
        }
        // The three counts load in separate coroutines, so each label fills in whenever its own
        // load finishes. Every book update starts all three again.
        lifecycleScope.launch {
            val readTime = withContext(Dispatchers.IO) { BookComposeReadTimeLoader(book)() }
            tvReadTime.text = getString(R.string.read_time_show, formatReadDuration(readTime))
        }
        showIntro(book)
        lifecycleScope.launch {
            val count = withContext(Dispatchers.IO) { appDb.bookCharacterDao.characters(book.characterBookKey()).size }
            tvCharacters.text = getString(R.string.book_characters, count)
        }
        lifecycleScope.launch { tvAiImages.text = getString(R.string.ai_image_book_panel, BookAiImagesPanelLoader(book)().size) }
        upShelf()
    }

    /**
     * The last intro text rendered. An update carrying the same text returns early, so the
     * Markdown and its pictures are not rebuilt on every refresh.
     */
    private var introShown: String? = null

    /** The intro as Markdown (pictures, tables, HTML); a whole web page goes into a WebView. */
    private fun showIntro(book: Book) {
        // customIntro wins over intro. When neither has non-blank text, the "no intro" string is
        // used.
        val mark = (book.customIntro ?: book.intro)?.takeIf { it.isNotBlank() } ?: getString(R.string.intro_show_null)
        if (mark == introShown) return
        introShown = mark
        // Only the book's own intro is treated as a web page; a custom intro always goes the
        // Markdown way. The check ignores case and leading whitespace, so "  <HTML>" counts.
        if (book.customIntro == null && mark.trimStart().let { it.startsWith("<!DOCTYPE", true) || it.startsWith("<html", true) }) {
            // The WebView is made once and kept in webIntro. Afterwards it and tvIntro share the
            // container, with one of them visible at a time.
            val web = webIntro ?: WebView(this).also { webIntro = it; binding.tvIntroContainer.addView(it) }
            tvIntro.isVisible = false
            web.isVisible = true
            BookIntroWebSetup(this)(web)
            return
        }
        // Markdown rendering runs as a coroutine. setIntroContent makes tvIntro visible again and
        // hides the WebView if one exists.
        lifecycleScope.launch { BookIntroRender(tvIntro, this@BookInfoActivity, mark).invoke() }
    }

    private fun upToc(toc: List<BookChapter>) = binding.run {
        refreshLayout.isRefreshing = false
        tvToc.text = getString(R.string.toc_show, toc.size)
        val book = viewModel.bookData.value
        // Shows the title of the chapter at durChapterIndex, or 0 when no book is loaded. An index
        // outside the list falls back to the last chapter, and an empty list gives an empty line.
        // Example: with 10 chapters, index 12 shows chapter 10's title.
        tvTocFull.text = (toc.getOrNull(book?.durChapterIndex ?: 0) ?: toc.lastOrNull())?.title.orEmpty()
    }

    /** The book's characters in their manager (the row and the menu open the same). */
    private fun openCharacters() {
        val book = viewModel.bookData.value ?: return
        startActivity(Intent(this, BookCharacterManageActivity::class.java).putExtra("bookUrl", book.bookUrl))
    }

    /** Runs the source's login script; what it answers is shown. */
    fun openSourceLogin() {
        openSourceLogin(this, viewModel.bookSource ?: return, viewModel.bookData.value)
    }

    /** Runs one of the source's own buttons. */
    fun callSourceCustomButton() {
        callSourceCustomButton(this, viewModel.bookSource ?: return, viewModel.bookData.value)
    }

    /** The width an intro picture may take: the intro's own, before layout the screen's, less the padding. */
    val imgAvailableWidth: Int
        get() = ((binding.tvIntroContainer.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels) - 32.dpToPx())
            .coerceAtLeast(1)

    /** Shows the rendered intro (Markdown with its pictures' spans). */
    fun setIntroContent(content: CharSequence) {
        // Only a different CharSequence instance is set, which skips a repeated setText of the
        // same object.
        if (tvIntro.text !== content) tvIntro.text = content
        tvIntro.isVisible = true
        webIntro?.isVisible = false
    }

    /** Lays the intro out again once its pictures may have changed its height. */
    fun scheduleIntroContentRelayout() {
        // Posted so the request runs after the current layout pass has finished.
        binding.tvIntroContainer.post { tvIntro.requestLayout() }
    }

    /** A web page intro is shown as the page, with the book's address as its base. */
    fun setupComposeWebIntro(webView: WebView) {
        val book = viewModel.bookData.value ?: return
        // With bookUrl as the base, relative links and pictures in the page resolve against the
        // book's address.
        webView.loadDataWithBaseURL(book.bookUrl, book.intro.orEmpty(), "text/html", "utf-8", null)
    }

    /**
     * Stays null until the first web page intro, so setIntroContent has no WebView to hide before
     * then.
     */
    private var webIntro: WebView? = null

    fun openBookAiImageGallery() {
        // The gallery key is built only from the book's name and author.
        val book = viewModel.bookData.value ?: return
        startActivity(
            Intent(this, AiImageGalleryActivity::class.java)
                .putExtra("bookKey", AiImageGalleryManager.buildBookKey(book.name, book.author))
                .putExtra("bookName", book.name)
        )
    }

    private fun upShelf() {
        // The label reads "in bookshelf" or "add to shelf", following the view model's
        // inBookshelf.
        binding.tvShelf.text = getString(if (viewModel.inBookshelf) R.string.in_bookshelf else R.string.add_to_shelf)
    }

    /** Opens the TOC once the book and its TOC are stored; a picked chapter becomes the book's place. */
    fun openChapterListSafely() {
        // With no chapters there is nothing to pick, so the tap is ignored. saveForRead stores the
        // book and its TOC first, then hands the stored book to the callback.
        if (viewModel.chapterListData.value.isNullOrEmpty()) return
        viewModel.saveForRead { book ->
            tocLauncher.launch(Intent(this, TocActivity::class.java).putExtra("bookUrl", book.bookUrl))
        }
    }

    private fun readBook() = openReader(viewModel)

    companion object {
        fun openSourceLogin(activity: AppCompatActivity, source: BookSource, book: Book?) {
            // The login URL itself is the script. A missing or blank one does nothing.
            val script = source.loginUrl?.takeIf { it.isNotBlank() } ?: return
            runSourceScript(activity, source, book, script)
        }

        /** The source's own buttons (rows of type "button" in its login UI): one runs at once, several are offered. */
        fun callSourceCustomButton(activity: AppCompatActivity, source: BookSource, book: Book?) {
            val buttons = sourceButtons(source)
            // No buttons does nothing. One button runs without asking. Several are offered by
            // name, and the picked index selects the script.
            when (buttons.size) {
                0 -> return
                1 -> runSourceScript(activity, source, book, buttons[0].second)
                else -> AlertDialog.Builder(activity).setTitle(R.string.source_custom_button)
                    .setItems(buttons.map { it.first }.toTypedArray()) { _, which ->
                        runSourceScript(activity, source, book, buttons[which].second)
                    }
                    .show()
            }
        }

        /** Runs [script] of the source (it sees `book`); a non-blank answer or the error is shown. */
        private fun runSourceScript(activity: AppCompatActivity, source: BookSource, book: Book?, script: String) {
            // The script runs on the IO dispatcher, with a Rhino context tied to the running
            // coroutine's context.
            activity.lifecycleScope.launch {
                runCatching {
                    withContext(Dispatchers.IO) {
                        RhinoContext.withCoroutineContext(coroutineContext) {
                            // The text is trimmed, then the "@js:" or "<js>" prefix and the
                            // "</js>" suffix are removed. Example: " <js>x</js> " becomes "x".
                            source.evalJS(script.trim().removePrefix("@js:").removePrefix("<js>").removeSuffix("</js>")) {
                                put("book", book)
                            }
                        }
                    }
                }.onSuccess { result -> result?.toString()?.takeIf { it.isNotBlank() }?.let { activity.toastOnUi(it) } }
                    .onFailure { activity.toastOnUi(it.localizedMessage) }
            }
        }

        /** The (name, script) of each row of type "button" in the source's login UI. */
        fun sourceButtons(source: BookSource): List<Pair<String, String>> =
            runCatching { JsonParser.parseString(source.loginUi.orEmpty()).asJsonArray.toList() }.getOrNull().orEmpty()
                .mapNotNull { it as? JsonObject }
                .filter { it.get("type")?.asString == "button" }
                .mapNotNull { row -> row.get("action")?.asString?.takeIf { it.isNotBlank() }?.let { (row.get("name")?.asString ?: "") to it } }

        /** Lists the book's caches again into the cloud-backup dialog's views. */
        fun reloadBookCloudBackup(summaryView: TextView, book: Book, listLayout: LinearLayout, activity: BookInfoActivity) {
            // The listing is done by BookCloudBackupReload, launched on the activity's lifecycle
            // scope.
            activity.lifecycleScope.launch { BookCloudBackupReload(activity, book, summaryView, listLayout)() }
        }

        /** Opens [screen] (this one or the video player) on [book], whose fields go as extras. */
        fun start(context: Context, book: SearchBook, screen: Class<*> = BookInfoActivity::class.java) {
            // Eight fields of the search result go as extras. Any screen passed as screen must
            // read them under these names.
            context.startActivity(
                Intent(context, screen)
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
