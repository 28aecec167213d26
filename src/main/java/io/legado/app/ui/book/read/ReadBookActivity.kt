/*
 * Runs the reading screen: it registers itself as the callback of ReadBook, the page view and the
 * menus before viewModel.initData loads the book from the intent, so every later load reports back
 * here. Page turns, search and bookmarks go through the global ReadBook state. The EPUB core's
 * fields live here, and the extension functions in ReadBookEpubCore.kt drive them. The
 * cloud-library session is cached in libraryCloudSession and only counts while its book URL
 * matches ReadBook.book. The position is saved on every pause, and the read-aloud floating window
 * is switched as the screen starts and stops.
 */
package io.legado.app.ui.book.read

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import android.view.View
import io.legado.app.help.config.BubblePackageManager
import io.legado.app.ui.widget.ModernActionPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.Bookmark
import io.legado.app.databinding.ActivityBookReadBinding
import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.exception.NoStackTraceException
import io.legado.app.help.book.ParagraphRuleProcessor
import io.legado.app.ui.book.manage.SourcePickerDialog
import io.legado.app.utils.showDialogFragment
import io.legado.app.model.ReadBook
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.service.BaseReadAloudService
import io.legado.app.model.localBook.epubcore.direct.EpubDirectChapter
import io.legado.app.model.localBook.epubcore.direct.EpubDirectSession
import io.legado.app.model.localBook.epubcore.layout.EpubCoreLayoutConfig
import io.legado.app.ui.book.read.page.ReadView
import kotlinx.coroutines.Job
import androidx.appcompat.app.AlertDialog
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.library.LibraryCloudSession
import io.legado.app.help.book.library.LibraryCloudState
import io.legado.app.utils.toastOnUi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The reader. Started with the extra "bookUrl" of a book in the database; it opens at the
 * book's saved chapter and position and keeps the place as the pages turn.
 */
class ReadBookActivity : AppCompatActivity(), ReadBook.CallBack, ReadView.CallBack,
    ReadMenu.CallBack, SearchMenu.CallBack, TextActionMenu.CallBack, SourcePickerDialog.Callback {

    /**
     * Lazy, so the first access in onCreate's setContentView inflates it; views must not be
     * touched before that.
     */
    val binding by lazy { ActivityBookReadBinding.inflate(layoutInflater) }
    val viewModel by viewModels<ReadBookViewModel>()
    /**
     * Built on first text selection, with this activity as both context and callback.
     */
    val textActionMenu by lazy { TextActionMenu(this, this) }

    // the EPUB core (ReadBookEpubCore.kt)
    class EpubDirectLoadResult(
        val session: EpubDirectSession,
        val ownsSession: Boolean,
        val config: EpubCoreLayoutConfig,
        val chapter: EpubDirectChapter,
    )

    /**
     * The stagger value goes with the STAGGERED mode that onReady hands to prefetchDirectEpub.
     */
    enum class EpubCoreScheduleMode(val staggerMillis: Long) { STAGGERED(300L) }

    /**
     * Raised by every loadDirectEpub; results, timeouts and link jumps carrying an older number
     * are dropped.
     */
    var epubCoreRequestSeq = 0L
    /**
     * The request that epubDirectOnFinish belongs to; it is set to 0 once a failure has consumed
     * the callback.
     */
    var epubDirectCallbackRequestSeq = 0L
    var epubCoreLoadTimeoutJob: Job? = null
    var epubCoreLoadJob: Job? = null
    /**
     * A one-shot end callback: onReady and the failure path clear it, so it runs at most once per
     * request.
     */
    var epubDirectOnFinish: ((Boolean) -> Unit)? = null
    /**
     * Reused by later loads instead of reopening the file; it is closed in onDestroy.
     */
    var epubDirectSession: EpubDirectSession? = null
    val epubReaderFontPreparer = EpubReaderFontPreparer()

    // the open book in the cloud library
    var libraryCloudSession: LibraryCloudSession? = null
    /**
     * Starts as NO_CONTAINER until a session lookup reports otherwise.
     */
    var libraryCloudState = LibraryCloudState.NO_CONTAINER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // All callbacks are set before initData at the end of onCreate, because loading calls back
        // into this activity.
        binding.readView.callBack = this
        binding.readMenu.callBack = this
        binding.searchMenu.callBack = this
        // ReadBook is process-wide, so onDestroy only clears this callback if no newer reader has
        // replaced it.
        ReadBook.callBack = this
        binding.epubReadView.webLayer.listener = epubLayerListener()
        viewModel.searchResultLiveData.observe(this) { binding.searchMenu.upSearchResult(it) }
        // a changed reading setting or bubble package lays the chapter out and draws it again
        LiveEventBus.get<ArrayList<Int>>("upConfig").observe(this) { ReadBook.loadContent() }
        // Each press closes only the first visible layer in this order, so nested panels unwind
        // one per press before the screen closes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    binding.readMenu.isVisible -> binding.readMenu.runMenuOut()
                    binding.readAiPanel.isVisible -> binding.readAiPanel.close()
                    binding.readAiSummaryPanel.isVisible -> binding.readAiSummaryPanel.close()
                    binding.readAloudPlayerPanel.isVisible -> binding.readAloudPlayerPanel.closeByUser()
                    binding.searchMenu.isVisible -> exitSearchMenu()
                    else -> finish()
                }
            }
        })
        viewModel.initData(intent)
        // Called here and in onNewIntent, so the extra works both on a fresh start and when the
        // running reader is brought back.
        showReadAloudPanelIfAsked(intent)
    }

    /** The read-aloud floating window brought the reader back: its panel opens. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showReadAloudPanelIfAsked(intent)
    }

    private fun showReadAloudPanelIfAsked(intent: Intent) {
        if (intent.getBooleanExtra(BaseReadAloudService.EXTRA_READ_ALOUD_PANEL, false)) binding.readAloudPlayerPanel.isVisible = true
    }

    override fun onStart() {
        super.onStart()
        // The floating window gets false while the reader is visible and true once it stops.
        BaseReadAloudService.upFloatingWindow(this, false)
    }

    override fun onStop() {
        super.onStop()
        BaseReadAloudService.upFloatingWindow(this, true)
    }

    override fun onPause() {
        super.onPause()
        // Saving on every pause keeps the place even if the process is killed in the background.
        ReadBook.saveRead()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Compared by identity, so a second reader that has taken over the callback keeps it.
        if (ReadBook.callBack === this) ReadBook.callBack = null
        binding.epubReadView.webLayer.destroy()
        // Closed after the web layer is gone, so the view no longer uses it.
        epubDirectSession?.close()
    }

    override fun upContent() {
        binding.readView.upContent()
    }

    /**
     * True when the EPUB core took the chapter; otherwise the text engine lays it out.
     */
    override fun openEpubCore(): Boolean = openEpubCoreChapter()
    /** The local bubble packages in a popup; the chosen one is applied and the page redrawn. */
    override fun showBubbleMenu(anchor: View) {
        lifecycleScope.launch {
            // Packages are read from disk off the main thread; the entry whose dirName equals the
            // active one is shown checked.
            val entries = withContext(Dispatchers.IO) { BubblePackageManager.loadLocal() }
            ModernActionPopup.show(anchor, entries.map { entry ->
                ModernActionPopup.Action(
                    title = entry.config.name,
                    checked = entry.dirName == BubblePackageManager.activeDirName()
                ) { lifecycleScope.launch { applyBubblePackageFromReadMenu(entry) } }
            })
        }
    }

    override fun showReadAi() {
        // Does nothing while no book is open.
        ReadBook.book?.let { binding.readAiPanel.show(it.bookUrl) }
    }

    override fun showReadAiSummary() {
        binding.readAiSummaryPanel.show()
    }

    /** A tap on a paragraph that a paragraph rule made clickable asks the book's rules. */
    override fun onParagraphClick(clickValue: String, src: String) {
        // The rule runs on IO; any throwable goes to evalParagraphRuleClickError instead of
        // crashing the scope.
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching { evalParagraphRuleClick(clickValue, src, this@ReadBookActivity) }
                .onFailure { evalParagraphRuleClickError(it) }
        }
    }

    /** What a rule's click script opens: a page in the browser. */
    fun paragraphRuleBrowserCallback() = ParagraphRuleProcessor.BrowserCallback { url ->
        runOnUiThread {
            try {
                // With no app for ACTION_VIEW the exception is logged through AppLog rather than
                // thrown.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                AppLog.put("打开链接出错: ${e.localizedMessage}", e, true)
            }
        }
    }

    /** Runs a custom menu button over the current chapter and shows what its script returns. */
    override fun runCustomButton(id: Long) {
        // Without a book the menu stays open and nothing runs.
        val book = ReadBook.book ?: return
        binding.readMenu.runMenuOut()
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // A missing button or chapter is thrown as NoStackTraceException, which lands
                    // in onFailure and is logged.
                    val button = loadReadMenuCustomButton(id) ?: throw NoStackTraceException("no button $id")
                    val chapter = appDb.bookChapterDao.getChapter(book.bookUrl, ReadBook.durChapterIndex)
                        ?: throw NoStackTraceException("no find chapter")
                    button.name to runCustomReadMenuButton(book, chapter, button)
                }
            }.onSuccess { (name, result) ->
                result?.toString()?.takeIf { it.isNotBlank() }?.let {
                    showComposeTextInputDialog(title = name, defaultValue = it, readOnly = true) {}
                }
            }.onFailure {
                AppLog.put("执行自定义按钮出错: ${it.localizedMessage}", it, true)
            }
        }
    }

    override fun showChangeSource() {
        ReadBook.book?.let { showDialogFragment(SourcePickerDialog(it.name, it.author, it.origin)) }
    }

    override fun changeTo(source: BookSource, book: Book, toc: List<BookChapter>) {
        // The chosen source itself is not passed on; the view model gets the new book and its
        // table of contents.
        viewModel.changeTo(book, toc)
    }

    /** Reads aloud from the page shown and opens the player panel. */
    override fun onClickReadAloud() {
        binding.readAloudPlayerPanel.isVisible = true
        // Playback starts at the current position in the chapter, not at the chapter's start.
        BaseReadAloudService.play(this, ReadBook.durChapterPos)
    }

    override fun upMenuView() {
        binding.readMenu.upBookView()
        // the open book's place in the cloud library, looked up once a book is shown
        val book = ReadBook.book ?: return
        // Looked up only when no session matches the current book, and silently, so a menu refresh
        // shows no error.
        if (currentLibraryCloudSession() == null) {
            lifecycleScope.launch { refreshLibraryCloudSession(book, silent = true, refresh = false) }
        }
    }

    /** The cloud-library session of the open book, null when it was opened for another book. */
    fun currentLibraryCloudSession(): LibraryCloudSession? =
        libraryCloudSession?.takeIf { it.book.bookUrl == ReadBook.book?.bookUrl }

    /**
     * The cloud versions of the current chapter ([refresh]: after opening the session anew): a tap
     * downloads one and opens it, a long press deletes it; "上传本章" uploads the chapter's text,
     * "远端状态" tells what the cloud holds.
     */
    override fun showLibraryCloudChapters(refresh: Boolean) {
        val book = ReadBook.book ?: return
        lifecycleScope.launch {
            // A forced refresh or a missing session opens one, with errors shown because the user
            // asked.
            if (refresh || currentLibraryCloudSession() == null) {
                refreshLibraryCloudSession(book, silent = false, refresh = refresh)
            }
            val session = currentLibraryCloudSession() ?: return@launch
            // With no container or a failed connection there is nothing to list.
            if (session.container == null || session.state == LibraryCloudState.ERROR) return@launch
            runCatching {
                withContext(Dispatchers.IO) {
                    val chapter = loadCurrentChapter(book, ReadBook.durChapterIndex)
                        ?: throw NoStackTraceException("no find chapter")
                    chapter to listLibraryCloudChapterVersions(session, chapter)
                }
            }.onSuccess { (chapter, versions) ->
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                val builder = AlertDialog.Builder(this@ReadBookActivity)
                    .setTitle("云端章节 · ${chapter.title}")
                    .setPositiveButton("上传本章") { _, _ ->
                        lifecycleScope.launch { uploadLibraryCloudChapter(book, session, chapter) }
                    }
                    .setNeutralButton("远端状态") { _, _ ->
                        lifecycleScope.launch {
                            val text = V3DebugState(book, chapter, session.container)()
                            AlertDialog.Builder(this@ReadBookActivity).setMessage(text).show()
                        }
                    }
                // Rows are built from versions in order, so the row index in both click handlers
                // picks the same entry.
                if (versions.isEmpty()) builder.setMessage("本章暂无云端版本")
                else builder.setItems(versions.map {
                    "${it.sourceName} · ${it.size}字 · ${time.format(Date(it.updatedAt))}" +
                        if (it.current) " · 当前" else ""
                }.toTypedArray()) { _, which ->
                    lifecycleScope.launch {
                        downloadLibraryCloudChapterAndOpen(session, versions[which], book, chapter, this@ReadBookActivity)
                    }
                }
                val dialog = builder.show()
                // Set after show(), because the dialog's list view exists only then; returning
                // true consumes the long press so the tap handler does not also download.
                dialog.listView?.setOnItemLongClickListener { _, _, position, _ ->
                    dialog.dismiss()
                    AlertDialog.Builder(this@ReadBookActivity)
                        .setMessage("删除云端章节 ${versions[position].sourceName}？")
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            lifecycleScope.launch { deleteLibraryCloudChapter(book, session, versions[position]) }
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                    true
                }
            }.onFailure {
                toastOnUi("读取云端章节失败\n${it.localizedMessage.orEmpty()}")
            }
        }
    }

    /** Goes to chapter [index] in the EPUB core, from its start. */
    fun skipToChapter(index: Int) {
        // The position is saved before the load, so a failed EPUB load falls back to the same
        // chapter.
        ReadBook.durChapterIndex = index
        ReadBook.durChapterPos = 0
        ReadBook.saveRead()
        loadDirectEpub(index, 0)
    }

    /**
     * Takes image [imageIndex] (from 0) of paragraph [paragraphNum] (from 1, blank lines not
     * counted) out of the current chapter's text when its src is [src], and lays the chapter out
     * again; false when no such image is there.
     */
    fun removeAiInsertedImageFromCurrentChapter(src: String, paragraphNum: Int, imageIndex: Int): Boolean {
        val book = ReadBook.book ?: return false
        val chapter = appDb.bookChapterDao.getChapter(book.bookUrl, ReadBook.durChapterIndex) ?: return false
        val lines = BookHelp.getContent(book, chapter)?.lines()?.toMutableList() ?: return false
        val lineIndex = lines.indices.filter { lines[it].isNotBlank() }.getOrNull(paragraphNum - 1) ?: return false
        // Only img tags with a double-quoted src match; imageIndex picks the nth match within that
        // line.
        val image = Regex("<img[^>]*src=\"([^\"]+)\"[^>]*>").findAll(lines[lineIndex]).elementAtOrNull(imageIndex)
        // The src must match as well, so a changed chapter never loses a different image at the
        // same index.
        if (image == null || image.groupValues[1] != src) return false
        val rest = lines[lineIndex].removeRange(image.range)
        // A line left blank is dropped, which moves every later paragraph's number down by one.
        if (rest.isBlank()) lines.removeAt(lineIndex) else lines[lineIndex] = rest
        BookHelp.saveText(book, chapter, lines.joinToString("\n"))
        // The text is saved before the reload, so the new layout reads the edited content.
        ReadBook.loadContent()
        return true
    }

    /** A long press on an inserted illustration offers to take it out of the chapter. */
    override fun onImageLongPress(src: String, paragraphNum: Int, imageIndex: Int) {
        AlertDialog.Builder(this)
            .setTitle("删除插图")
            .setMessage(src)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val removed = deleteAiInsertedImageResult(src, paragraphNum, imageIndex)
                // The toast reports whether a matching image was actually removed.
                toastOnUi(if (removed) "已删除插图" else "本章没有这张插图")
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun showActionMenu() {
        binding.readMenu.runMenuIn()
    }

    override fun onTextSelected(text: String, x: Int, y: Int) {
        textActionMenu.show(binding.textMenuPosition, text, x, y)
    }

    override fun searchInBook(text: String) {
        binding.searchMenu.show(text)
    }

    override fun shareNoteImage(text: String) {
        ShareNotePreviewOverlay(this, ShareNoteImageRenderer.Payload(
            text, ReadBook.book?.name.orEmpty(), ReadBook.book?.author.orEmpty(), ReadBook.curTextChapter?.title.orEmpty()
        )).show()
    }

    /** Keeps the selected paragraph, at its place in the chapter, as a bookmark of the book. */
    override fun addBookmark(text: String) {
        val book = ReadBook.book ?: return
        val bookmark = Bookmark(
            bookName = book.name, bookAuthor = book.author, chapterIndex = ReadBook.durChapterIndex,
            chapterPos = binding.readView.curPage.binding.contentTextView.highlight?.first ?: ReadBook.durChapterPos,
            chapterName = ReadBook.curTextChapter?.title.orEmpty(), bookText = text,
        )
        // The insert runs on IO; the menu does not wait for it.
        lifecycleScope.launch(Dispatchers.IO) { appDb.bookmarkDao.insert(bookmark) }
    }

    override fun onMenuActionFinally() {
        // Clearing the highlight alone does not redraw the page; upContent does.
        binding.readView.curPage.binding.contentTextView.highlight = null
        upContent()
    }

    override fun showSearchMenu() {
        binding.searchMenu.show()
    }

    override fun searchContent(key: String) {
        viewModel.searchContent(key)
    }

    override fun openSearchResult(result: SearchMenu.SearchResult) {
        // A half-open range: chapterPos 120 with length 5 marks 120 to 124.
        binding.readView.curPage.binding.contentTextView.highlight =
            result.chapterPos until result.chapterPos + result.length
        ReadBook.openChapter(result.chapterIndex, result.chapterPos)
    }

    override fun exitSearchMenu() {
        binding.searchMenu.isVisible = false
        binding.readView.curPage.binding.contentTextView.highlight = null
        upContent()
    }
}

/** What the read menu tells of the open book's cloud-library state. */
fun libraryCloudStateMessage(session: LibraryCloudSession): String = when (session.state) {
    LibraryCloudState.NO_CONTAINER -> "未配置书库容器"
    LibraryCloudState.ERROR -> "云书库连接失败\n${session.message.orEmpty()}"
    LibraryCloudState.EMPTY -> "云书库暂无本书"
    LibraryCloudState.AVAILABLE -> "云书库有本书的章节"
    LibraryCloudState.READY -> "正在阅读云书库章节"
}
