/*
 * Shows one book's info page in Compose, driven by BookInfoViewModel: its LiveData observers copy
 * the book, TOC and shelf state into Compose state, and InfoScreen redraws from that state. Quick
 * actions are a fixed list of action objects built against this activity, then sorted and
 * relabelled by a list kept in preferences and edited in place on the page. Actions that open the
 * reader or the TOC first go through saveForRead, so the book and its chapters are stored before
 * the other screen loads them by URL. The TOC's result comes back through tocLauncher and can open
 * the reader directly.
 */
package io.legado.app.ui.book.info

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.legado.app.R
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.ui.book.info.compose.ComposableSingletons
import io.legado.app.ui.book.toc.TocActivity
import io.legado.app.ui.widget.dialog.VariableDialog
import io.legado.app.utils.GSON
import io.legado.app.utils.getPrefString
import io.legado.app.utils.putPrefString
import io.legado.app.utils.sendToClip
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The book's info as one Compose page (same view model as [BookInfoActivity]): the book, its
 * actions as buttons, the intro as a web page, add to the shelf and read. Started with "bookUrl".
 */
class BookInfoComposeActivity : AppCompatActivity(), VariableDialog.Callback {

    /**
     * Created on first use, with the store, factory and extras given here.
     */
    val viewModel by ViewModelLazy(
        BookInfoViewModel::class, BookInfoViewModelStore(this), BookInfoViewModelFactory(this),
        BookInfoViewModelExtras(null, this)
    )

    /** Pull to read the book's info and TOC again; it holds the Compose page. */
    val refreshLayout by lazy {
        // Built on first access; the Compose page it wraps is its only child, so the swipe gesture
        // covers the whole page.
        SwipeRefreshLayout(this).apply {
            addView(ComposeView(context).apply { setContent { MaterialTheme { InfoScreen() } } })
            setOnRefreshListener { refreshBook() }
        }
    }

    /** Set from the TOC's result: the picked chapter is another than the book's place. */
    var chapterChanged = false

    /**
     * neverEqualPolicy makes every assignment recompose, even when the view model posts back the
     * same Book instance after changing it in place (as upBook and applyToc do); that instance
     * would otherwise compare equal and be skipped.
     */
    private val bookState = mutableStateOf<Book?>(null, neverEqualPolicy())
    private val tocState = mutableStateOf<List<BookChapter>?>(null)
    private val inShelfState = mutableStateOf(false)
    /**
     * True while the quick-action buttons are replaced by the list of alias fields and move
     * buttons; the button under them toggles it.
     */
    private val editingQuickActions = mutableStateOf(false)

    /** The quick actions in the user's order, each [key, alias] (a blank alias shows the action's name). */
    private val quickActions by lazy {
        // If the preference is missing or can't be parsed, runCatching yields an empty list, so
        // every action then shows in its declared order under its built-in name.
        mutableStateOf(
            runCatching { GSON.fromJson(getPrefString(QUICK_ACTIONS), Array<Array<String>>::class.java).map { it.toList() } }
                .getOrNull().orEmpty()
        )
    }

    /**
     * Only an OK result that carries data is handled. The array handed to TocResultApplier holds
     * the picked index and position, whether they differ from the book's saved place, the
     * zero-based volume number and the chapter's offset inside that volume.
     */
    private val tocLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data?.takeIf { result.resultCode == RESULT_OK } ?: return@registerForActivityResult
        val book = viewModel.bookData.value ?: return@registerForActivityResult
        val index = data.getIntExtra("index", 0)
        val pos = data.getIntExtra("chapterPos", 0)
        val volumes = tocState.value.orEmpty().filter { it.isVolume && it.index <= index }
        // Example: volumes at indexes 0 and 10 and a pick of 14 give two volumes, volumeStart 10,
        // volume number 1 and offset 14 - 10 - 1 = 3. With no volumes, volumeStart is -1, the
        // volume number is coerced to 0 and the offset equals the index.
        val volumeStart = volumes.lastOrNull()?.index ?: -1
        val toc = arrayOf<Any?>(
            index, pos, index != book.durChapterIndex || pos != book.durChapterPos,
            (volumes.size - 1).coerceAtLeast(0), (index - volumeStart - 1).coerceAtLeast(0)
        )
        // The applier runs on IO. bookData is then reposted on the main thread so observers redraw
        // with the new place, and readBook runs only if chapterChanged is true at that point.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { TocResultApplier(book, toc, this@BookInfoComposeActivity)(this) }
            viewModel.bookData.value = book
            if (chapterChanged) readBook()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RefreshLayoutBinding(this).root)
        // inShelfState is refreshed with every book that arrives, so the shelf button follows
        // inBookshelf.
        viewModel.bookData.observe(this) {
            bookState.value = it
            inShelfState.value = viewModel.inBookshelf
        }
        // A TOC arriving ends the pull-to-refresh spinner, and the error observer ends it too, so
        // a failed load doesn't leave it spinning.
        viewModel.chapterListData.observe(this) {
            refreshLayout.isRefreshing = false
            tocState.value = it
        }
        viewModel.errorData.observe(this) { msg ->
            refreshLayout.isRefreshing = false
            msg?.let { toastOnUi(it) }
        }
        viewModel.initData(intent)
    }

    /** Back from the reader or the TOC: the place they stored shows and is kept. */
    override fun onRestart() {
        super.onRestart()
        viewModel.upPlace()
    }

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    private fun InfoScreen() {
        val book = bookState.value ?: return
        val toc = tocState.value
        val source = viewModel.bookSource
        // Rebuilt only when the source changes. Login is offered only with a non-blank loginUrl
        // and the custom button only when the source defines buttons, so a missing source drops
        // both.
        val actions = remember(source) {
            listOfNotNull(
                Triple("refresh", R.string.book_info_refresh, RefreshBookAction(this)),
                Triple("refreshToc", R.string.refresh_toc, RefreshTocAction(this)),
                Triple("toc", R.string.chapter_list, OpenChapterListAction(this)),
                if (source?.loginUrl.isNullOrBlank()) null else Triple("login", R.string.login, OpenSourceLoginAction(this)),
                if (source == null || BookInfoActivity.sourceButtons(source).isEmpty()) null
                else Triple("button", R.string.source_custom_button, CallSourceCustomButtonAction(this)),
                Triple("copyBookUrl", R.string.copy_book_url, CopyBookUrlAction(this)),
                Triple("copyTocUrl", R.string.copy_toc_url, CopyTocUrlAction(this)),
                Triple("clearCache", R.string.clear_cache, ClearBookCacheAction(this)),
                Triple("bookVariable", R.string.set_book_variable, SetBookVariableAction(this)),
                Triple("sourceVariable", R.string.set_source_variable, SetSourceVariableAction(this)),
            )
        }
        val order = quickActions.value.map { it[0] }
        // Actions missing from the saved order get index order.size and, because the sort is
        // stable, keep their declared order after the saved ones; e.g. a saved order of [toc,
        // refresh] puts toc first, refresh second, then the rest as listed.
        val sorted = actions.sortedBy { order.indexOf(it.first).let { i -> if (i < 0) order.size else i } }
        val alias = quickActions.value.associate { it[0] to it[1] }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = FinishAction(this@BookInfoComposeActivity)) { Text("←") }
                Text(book.name, style = MaterialTheme.typography.titleLarge)
            }
            Text(stringResource(R.string.author_show, book.author))
            Text(stringResource(R.string.origin_show, book.originName))
            book.latestChapterTitle?.takeIf { it.isNotEmpty() }?.let { Text(stringResource(R.string.lasted_show, it)) }
            Text(if (toc == null) stringResource(R.string.load_toc) else stringResource(R.string.toc_show, toc.size))
            if (editingQuickActions.value) {
                sorted.forEachIndexed { i, (key, label, _) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Typing an alias saves the whole current order together with the new
                        // alias, so the order shown is fixed in preferences from then on.
                        OutlinedTextField(
                            alias[key].orEmpty(), { text -> saveQuickActions(sorted, alias + (key to text)) }, Modifier.weight(1f),
                            singleLine = true, label = ComposableSingletons.aliasLambda, placeholder = { Text(stringResource(label)) },
                        )
                        // Move up is disabled on the first row and move down on the last, so swap
                        // never gets an index outside the list.
                        TextButton(onClick = { saveQuickActions(sorted.swap(i, i - 1), alias) }, enabled = i > 0, content = ComposableSingletons.moveUpLambda)
                        TextButton(onClick = { saveQuickActions(sorted.swap(i, i + 1), alias) }, enabled = i < sorted.lastIndex, content = ComposableSingletons.moveDownLambda)
                    }
                }
            } else FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // A blank or missing alias falls back to the action's string resource.
                sorted.forEach { (key, label, action) ->
                    TextButton(onClick = action) { Text(alias[key]?.takeIf { it.isNotBlank() } ?: stringResource(label)) }
                }
            }
            TextButton(onClick = { editingQuickActions.value = !editingQuickActions.value }) {
                Text(stringResource(if (editingQuickActions.value) R.string.book_info_quick_action_done else R.string.book_info_quick_action_edit))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.allow_update), Modifier.weight(1f))
                Switch(checked = book.canUpdate, onCheckedChange = SetBookCanUpdateAction(this@BookInfoComposeActivity))
            }
            // One remembered instance serves both as the factory setup and as the update; the tag
            // check in setupWebIntro keeps repeated calls from reloading the page unless the HTML
            // changed.
            val setupIntro = remember { SetupWebIntroAction(this@BookInfoComposeActivity) }
            AndroidView(
                factory = { WebView(it).also(setupIntro) },
                update = setupIntro,
                modifier = Modifier.fillMaxWidth().height(240.dp),
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Disabled once the book is on the shelf; addToShelf sets inShelfState on success.
                Button(onClick = { addToShelf() }, enabled = !inShelfState.value, modifier = Modifier.weight(1f)) {
                    Text(stringResource(if (inShelfState.value) R.string.in_bookshelf else R.string.add_to_shelf))
                }
                Button(onClick = { readBook() }, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.reading)) }
            }
        }
    }

    /**
     * Returns a new list with the two items exchanged and leaves the receiver unchanged.
     */
    private fun <T> List<T>.swap(i: Int, j: Int) = toMutableList().also { it[i] = this[j]; it[j] = this[i] }

    /** Keeps the quick actions' order (of [actions]) and their aliases. */
    private fun saveQuickActions(actions: List<Triple<String, Int, () -> Unit>>, alias: Map<String, String>) {
        // Each entry is stored as [key, alias], with an empty alias when none is set, which is the
        // shape quickActions parses back.
        quickActions.value = actions.map { listOf(it.first, alias[it.first].orEmpty()) }
        putPrefString(QUICK_ACTIONS, GSON.toJson(quickActions.value))
    }

    private fun addToShelf() {
        viewModel.addToBookshelf { inShelfState.value = true }
    }

    private fun readBook() = openReader(viewModel)

    fun refreshBook() {
        // The spinner is set before the request; the chapterListData or errorData observer turns
        // it off.
        refreshLayout.isRefreshing = true
        viewModel.refreshBook()
    }

    fun refreshToc() {
        refreshLayout.isRefreshing = true
        viewModel.refreshToc()
    }

    /** Opens the TOC once the book and its TOC are stored; its pick is applied by [TocResultApplier]. */
    fun openChapterListSafely() {
        // Unlike openReader, this returns without a message when the TOC hasn't loaded yet.
        if (viewModel.chapterListData.value.isNullOrEmpty()) return
        viewModel.saveForRead { book ->
            tocLauncher.launch(Intent(this, TocActivity::class.java).putExtra("bookUrl", book.bookUrl))
        }
    }

    fun openSourceLogin() {
        // Does nothing when the book has no source.
        BookInfoActivity.openSourceLogin(this, viewModel.bookSource ?: return, viewModel.bookData.value)
    }

    fun callSourceCustomButton() {
        BookInfoActivity.callSourceCustomButton(this, viewModel.bookSource ?: return, viewModel.bookData.value)
    }

    fun copyBookUrl() {
        // Copies nothing when no book is loaded or the URL is null.
        sendToClip(viewModel.bookData.value?.bookUrl ?: return)
    }

    fun copyTocUrl() {
        sendToClip(viewModel.bookData.value?.tocUrl ?: return)
    }

    fun clearBookCache() {
        viewModel.clearCache { toastOnUi(R.string.clear_cache_success) }
    }

    fun setBookCanUpdate(canUpdate: Boolean) {
        viewModel.upBook { it.canUpdate = canUpdate }
    }

    fun setBookVariable() = showBookVariableDialog(viewModel)

    fun setSourceVariable() = showSourceVariableDialog(viewModel)

    override fun setVariable(key: String, variable: String) = saveBookInfoVariable(viewModel, key, variable)

    companion object {
        // Preference key for the saved quick-action order and aliases.
        private const val QUICK_ACTIONS = "bookInfoQuickActions"
    }

    /** The intro as a web page (plain text keeps its lines), with the book's address as its base. */
    fun setupWebIntro(webView: WebView) {
        val book = viewModel.bookData.value ?: return
        val intro = (book.customIntro ?: book.intro)?.takeIf { it.isNotBlank() } ?: getString(R.string.intro_show_null)
        // Text that starts with "<" after leading blanks is taken as HTML as it is. Other text is
        // escaped and its line breaks become <br>, e.g. "a<b\nc" becomes "<p>a&lt;b<br>c</p>".
        val html = if (intro.trimStart().startsWith("<")) intro
        else "<p>" + android.text.TextUtils.htmlEncode(intro).replace("\n", "<br>") + "</p>"
        // The WebView's tag holds the last HTML loaded, so the same intro isn't loaded again on
        // recomposition.
        if (webView.tag == html) return
        webView.tag = html
        // Using the book's URL as the base lets relative links and images in the intro resolve
        // against the book's page.
        webView.loadDataWithBaseURL(book.bookUrl, html, "text/html", "utf-8", null)
    }
}
