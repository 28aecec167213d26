/*
 * Builds the discovery page in one of two modes, picked by AppConfig.discoveryPageMode. The
 * classic mode lists sources from a database flow filtered by the search text and a group, and
 * ExploreAdapter expands one source at a time to its tags. The modern mode shows one chosen
 * source: its tags come from exploreKinds and can be narrowed to a group. Opening a URL tag starts
 * a paged book load tagged with discoverRequestVersion, and books are cached per source and tag
 * URL. Select tags, button tags and the login script change the source's info map or tags, then
 * reload the tags on the main thread.
 */
package io.legado.app.ui.main.explore

import io.legado.app.ui.book.SearchBookOpenHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.script.rhino.RhinoContext
import io.legado.app.R
import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.BookSourcePart
import io.legado.app.data.entities.Cache
import io.legado.app.data.entities.SearchBook
import io.legado.app.data.dao.BookShelfIdentity
import io.legado.app.constant.BookType
import io.legado.app.help.config.AppConfig
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.gone
import io.legado.app.utils.visible
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.sync.Semaphore
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import io.legado.app.data.entities.rule.ExploreKind
import io.legado.app.databinding.FragmentExploreBinding
import io.legado.app.help.source.clearExploreKindsCache
import io.legado.app.help.source.exploreKinds
import io.legado.app.help.source.getInfoMap
import io.legado.app.lib.theme.accentColor
import io.legado.app.lib.theme.primaryTextColor
import io.legado.app.ui.association.BookSourceImportOptions
import io.legado.app.ui.book.explore.ExploreShowActivity
import io.legado.app.ui.book.search.SearchActivity
import io.legado.app.ui.association.ImportBookSourceViewModel
import io.legado.app.ui.login.SourceLoginJsExtensions
import io.legado.app.ui.widget.SearchView
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.utils.InfoMap
import io.legado.app.utils.dpToPx
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.mozilla.javascript.Context
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext

/**
 * The discovery page of the main screen: the enabled sources that have discovery, filtered by the
 * search field and a group; a source opens to its tags. A tag opens its books, a button tag runs
 * the source's script, a select tag stores the chosen value and reloads the tags.
 */
class ExploreFragment : Fragment() {

    lateinit var binding: FragmentExploreBinding
    private val viewModel by viewModels<ExploreViewModel>()
    private val importViewModel by viewModels<ImportBookSourceViewModel>()
    /**
     * The classic list's adapter; loadDiscoverKindsAndDefault and applyDiscoverButtonResult also
     * reach its open source through it.
     */
    val adapter = ExploreAdapter()
    var searchView: SearchView? = null
    /**
     * Read by upGroupsMenu to build the group entries of the menu.
     */
    val groups = mutableListOf<String>()
    /**
     * An empty value is set by the "all" entry; the value is passed as is to flowExplore with the
     * search text.
     */
    private var group = ""
    /**
     * Cancelled before each new query, so only the latest query's flow is collected.
     */
    private var exploreJob: Job? = null

    /** The source whose script runs now; a script's java.open("explore", …) falls back to it. */
    var selectedDiscoverSource: BookSource? = null

    // The modern discovery page: one source, its tags, and the paged books of the chosen tag.
    val discoverSources = mutableListOf<BookSourcePart>()
    /**
     * The chosen source; results of tag loads that finish after the user picked another source are
     * dropped by comparing against its URL.
     */
    var selectedDiscoverSourcePart: BookSourcePart? = null
    /**
     * The URL of the open tag; it survives a tag reload, so the same tag is reopened when it is
     * still present.
     */
    var discoverCurrentUrl: String? = null
    /**
     * Every tag of the source in order, group heads included; discoverTagItems is derived from it
     * by filterDiscoverTags.
     */
    val discoverAllTagItems = mutableListOf<DiscoverTagItem>()
    val discoverTagItems = mutableListOf<DiscoverTagItem>()
    /**
     * Titles of the head tags, which are URL-type tags with a blank URL.
     */
    val discoverMajorGroups = mutableListOf<String>()
    var selectedDiscoverMajorGroup: String? = null
    val discoverBooks = mutableListOf<SearchBook>()
    /**
     * Holds entries in two forms, "name-author" and book URL; isDiscoverBookInBookshelf matches a
     * book by either one.
     */
    val discoverBookshelf = hashSetOf<String>()
    val composeDiscoverBookshelfVersion = mutableIntStateOf(0)
    /**
     * Set only in the waterfall layout (layout 2); in the Compose layouts it stays null, so every
     * ?. call on it is skipped.
     */
    var discoverBookAdapter: DiscoverBookAdapter? = null
    /** What the Compose list and grid show: the books, the tags with the chosen one, a reset count that scrolls to the top. */
    val composeDiscoverBooks = mutableStateOf<List<SearchBook>>(emptyList())
    /**
     * The index is -1 when no tag is chosen.
     */
    val composeDiscoverTags = mutableStateOf<Pair<List<DiscoverTagItem>, Int>>(emptyList<DiscoverTagItem>() to -1)
    val composeDiscoverResetVersion = mutableIntStateOf(0)
    /**
     * The next page of the open tag's books, kept together with discoverHasMore when a cache entry
     * is applied.
     */
    var discoverPage = 1
    var discoverHasMore = true
    /**
     * Raised by every reset load and every clear; each load coroutine is given the value current
     * when it was started.
     */
    var discoverRequestVersion = 0L
    /**
     * While true, loadMoreDiscoverBooks starts nothing and syncDiscoverComposeState disables the
     * RecyclerView.
     */
    var discoverLoading = false
    private var discoverJob: Job? = null

    // The discovery suite: when one is current, its widgets stand in place of one source's books.
    val currentSuite = mutableStateOf<DiscoverySuite?>(null)
    /**
     * At most three holders at once; suiteCoverPreloadSemaphore below allows four.
     */
    val suiteWidgetLoadSemaphore = Semaphore(3)
    val suiteCoverPreloadSemaphore = Semaphore(4)
    val composeSuiteWidgetBooks = mutableStateMapOf<String, List<SearchBook>>()
    val composeSuiteRankedWidgetBooks = mutableStateMapOf<String, Map<DiscoverySuiteWidgetTarget, List<SearchBook>>>()
    val composeSuiteLoadingWidgets = mutableStateMapOf<String, Boolean>()
    val suiteWidgetSignatures = mutableMapOf<String, String>()
    val suiteRandomDecks = mutableMapOf<String, SuiteRandomDeck>()
    /** The last loaded page of a horizontal widget (by widget id) or a ranked target (widget id + tag URL). */
    val suiteWidgetPages = mutableMapOf<String, Int>()
    /**
     * Read anew on each access, so a mode changed in the settings takes effect when the page is
     * rebuilt on "notifyMain".
     */
    private val isModernDiscovery get() = AppConfig.discoveryPageMode == "modern"

    /**
     * Two sources are the same row when their URLs match; their contents are the same when the
     * parts are equal by ==.
     */
    val diffItemCallBack = object : DiffUtil.ItemCallback<BookSourcePart>() {
        override fun areItemsTheSame(oldItem: BookSourcePart, newItem: BookSourcePart) =
            oldItem.bookSourceUrl == newItem.bookSourceUrl

        override fun areContentsTheSame(oldItem: BookSourcePart, newItem: BookSourcePart) = oldItem == newItem
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentExploreBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The menu is built before the mode check, and the modern branch returns early, so the classic
     * group flow and upExploreData start only in classic mode.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.topBar.setTitle(getString(R.string.discovery))
        binding.topBar.setSearchHint(getString(R.string.search_book_key))
        binding.topBar.setOnClickListener { SearchActivity.start(requireContext()) }
        binding.titleBar.toolbar.title = getString(R.string.all)
        binding.rvFind.layoutManager = LinearLayoutManager(requireContext())
        binding.rvFind.adapter = adapter
        binding.swipeRefreshLayout.setOnRefreshListener { upExploreData() }
        initMenu()
        // a discovery mode or layout chosen in the settings rebuilds the page
        LiveEventBus.get<Boolean>("notifyMain").observe(viewLifecycleOwner) {
            // Detaching and reattaching destroys and recreates the fragment's view, so
            // onCreateView and onViewCreated run again and read the mode and layout afresh.
            parentFragmentManager.run { beginTransaction().detach(this@ExploreFragment).commit(); beginTransaction().attach(this@ExploreFragment).commit() }
        }
        if (isModernDiscovery) {
            initModernDiscovery()
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each group column is split on ASCII and full-width commas, trimmed, stripped of
            // blanks, deduplicated and sorted; for example "B, A，B" yields [A, B].
            appDb.bookSourceDao.flowExploreGroupsUnProcessed()
                .map { list -> list.flatMap { it.split(",", "，") }.map { it.trim() }.filter { it.isNotEmpty() }.distinct().sorted() }
                .collect(ExploreFragmentInitGroupDataCollector(this@ExploreFragment))
        }
        // The first query runs with an empty search text and no group.
        upExploreData()
    }

    private fun initMenu() {
        val menu = binding.titleBar.toolbar.menu
        val searchItem = menu.add(R.string.search)
        // Every text change re-runs the query; both listeners return false, so the widget's
        // default handling still happens.
        searchView = SearchView(requireContext()).apply {
            queryHint = getString(R.string.search_book_key)
            setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?) = false
                override fun onQueryTextChange(newText: String?): Boolean {
                    upExploreData()
                    return false
                }
            })
        }
        searchItem.actionView = searchView
        searchItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(0, MENU_IMPORT, 1, R.string.import_book_source).setOnMenuItemClickListener { showImportDialog(); true }
        // Built here with whatever groups holds at this point; a later call rebuilds the entries.
        upGroupsMenu()
    }

    /** The group entries of the menu: all, then each group; picking one filters the list. */
    fun upGroupsMenu() {
        val menu = binding.titleBar.toolbar.menu
        // Old group entries are removed first, so repeated calls do not stack duplicates.
        menu.removeGroup(GROUP_MENU)
        (listOf(getString(R.string.all)) + groups).forEachIndexed { index, name ->
            menu.add(GROUP_MENU, MENU_GROUP_BASE + index, 10 + index, name).setOnMenuItemClickListener {
                group = if (index == 0) "" else name
                binding.titleBar.toolbar.title = name
                upExploreData()
                true
            }
        }
    }

    private fun upExploreData() {
        // Cancelling the previous job keeps a slower, older query from overwriting the list of the
        // newer one.
        exploreJob?.cancel()
        val key = searchView?.query?.toString().orEmpty()
        exploreJob = viewLifecycleOwner.lifecycleScope.launch {
            // Errors of the flow go to upExploreDataError through catch instead of ending the
            // coroutine with an exception.
            appDb.bookSourceDao.flowExplore(key, group)
                .catch { upExploreDataError(it) }
                .collect(UpExploreDataCollector(this@ExploreFragment))
        }
    }

    private fun showImportDialog() {
        val input = EditText(requireContext()).apply { hint = getString(R.string.import_book_source_hint) }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.import_book_source)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ -> loadImport(input.text.toString()) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun loadImport(text: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            // The text is loaded on the IO dispatcher; a failure is shown as a toast and the
            // dialog is skipped.
            runCatching { withContext(Dispatchers.IO) { importViewModel.load(text) } }.onFailure {
                requireContext().toastOnUi(it.localizedMessage)
                return@launch
            }
            // conflicts is indexed in step with sources, so conflicts[i] labels and pre-checks
            // source i.
            val conflicts = importViewModel.conflicts
            val labels = importViewModel.sources.mapIndexed { i, source ->
                val state = when {
                    conflicts[i].isNew -> R.string.import_new
                    conflicts[i].isUpdate -> R.string.import_update
                    else -> R.string.import_existing
                }
                "${source.bookSourceName}（${getString(state)}）"
            }.toTypedArray()
            // Each entry starts checked or unchecked as its conflict suggests; the dialog writes
            // the user's changes back into this array.
            val checked = conflicts.map { it.selectedByDefault }.toBooleanArray()
            // keep name, keep group, keep enabled, add the group name (else it replaces the group)
            val options = listOf(R.string.keep_original_name, R.string.keep_group, R.string.keep_enable, R.string.custom_group_summary)
                .map { CheckBox(requireContext()).apply { setText(it); isChecked = it != R.string.custom_group_summary } }
            val groupName = EditText(requireContext()).apply { hint = getString(R.string.group_name) }
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.import_book_source)
                .setMultiChoiceItems(labels, checked) { _, which, isChecked -> checked[which] = isChecked }
                .setView(LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(20.dpToPx(), 0, 20.dpToPx(), 0)
                    (options + groupName).forEach(::addView)
                })
                .setPositiveButton(R.string.ok) { _, _ ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        // The import runs on IO with the checked flags in list order, and the
                        // number it returns is shown in the toast.
                        val count = withContext(Dispatchers.IO) {
                            importViewModel.importSelect(checked.toList(), BookSourceImportOptions(options[0].isChecked,
                                options[1].isChecked, options[2].isChecked, groupName.text.toString(), options[3].isChecked))
                        }
                        requireContext().toastOnUi(getString(R.string.import_result, count))
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /** Opens a book of a discovery page: a video in the player, else its info screen. */
    fun showBookInfo(book: SearchBook) {
        viewLifecycleOwner.lifecycleScope.launch {
            // The book is opened from a coroutine of the view's lifecycle, so the open is
            // cancelled when the view goes away.
            SearchBookOpenHelper.open(requireContext(), book, showBookInfoIsVideo(book, null))
        }
    }

    /** Shows the books of one discovery URL of the source. */
    fun openExplore(sourceUrl: String, title: String?, url: String?) {
        // A null URL opens nothing.
        url ?: return
        startActivity(ExploreShowActivity.intent(requireContext(), sourceUrl, title, url))
    }

    fun normalizeDiscoverActionScript(script: String): String {
        val text = script.trim()
        return when {
            text.startsWith("@js:", true) -> text.substring(4)
            text.startsWith("<js>", true) -> text.substring(4).substringBeforeLast("</js>")
            else -> text
        }
    }

    /**
     * A source that is not in the database gives an empty InfoMap.
     */
    fun getDiscoverInfoMap(sourceUrl: String): InfoMap =
        appDb.bookSourceDao.getBookSource(sourceUrl)?.getInfoMap() ?: InfoMap()

    /** Reloads the tags of the open source, after a script or a choice changed them. */
    fun loadDiscoverKindsAndDefault() {
        // Modern mode reloads the chosen source's tags; classic mode reloads the expanded
        // source's, and with none open nothing happens.
        if (isModernDiscovery) selectedDiscoverSourcePart?.let { loadModernDiscoverKinds(it) }
        else adapter.expanded?.let { adapter.loadKinds(it) }
    }

    private fun initModernDiscovery() {
        // The classic list is hidden; the modern page takes its place.
        binding.swipeRefreshLayout.gone()
        binding.llModernDiscovery.visible()
        val layout = AppConfig.discoveryPageLayout
        // Layout 2 is the waterfall; every other value renders the books in Compose.
        if (layout == 2) {
            // The waterfall's cards differ in height: they stand in the RecyclerView.
            binding.composeDiscoverBooks.gone()
            binding.rvDiscoverBooks.visible()
            val bookAdapter = DiscoverBookAdapter(this)
            discoverBookAdapter = bookAdapter
            // Two columns whose cards keep their own heights.
            binding.rvDiscoverBooks.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            binding.rvDiscoverBooks.adapter = bookAdapter
            binding.rvDiscoverBooks.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(1) is false at the bottom; this fires on every scroll
                    // event there, and loadMoreDiscoverBooks guards against repeated starts.
                    if (!recyclerView.canScrollVertically(1)) loadMoreDiscoverBooks()
                }
            })
        } else {
            // DiscoverBooksPage receives the fragment and the layout number.
            binding.composeDiscoverBooks.setContent { LegadoComposeTheme { DiscoverBooksPage(this, layout) } }
        }
        val menu = binding.titleBar.toolbar.menu
        // The classic group entries added by initMenu are removed, since the modern page chooses
        // groups through its own dialog.
        menu.removeGroup(GROUP_MENU)
        menu.add(0, MENU_DISCOVER_SOURCE, 2, R.string.discover_choose_source)
            .setOnMenuItemClickListener { showDiscoverSourceDialog(); true }
        menu.add(0, MENU_DISCOVER_GROUP, 3, R.string.discover_tag_group)
            .setOnMenuItemClickListener { showDiscoverGroupDialog(); true }
        menu.add(0, MENU_DISCOVER_LOGIN, 4, R.string.discover_login)
            .setOnMenuItemClickListener { runDiscoverLogin(); true }
        menu.add(0, MENU_DISCOVER_SUITE, 5, R.string.discovery_suite)
            .setOnMenuItemClickListener { showDiscoverySuiteDialog(); true }
        binding.composeDiscoverySuite.setContent { LegadoComposeTheme { DiscoverySuitePage(this) } }
        // The suite is read once here and again on every onResume.
        reloadDiscoverySuite()
        viewLifecycleOwner.lifecycleScope.launch {
            appDb.bookDao.flowAll()
                .map { books -> books.map { BookShelfIdentity(it.bookUrl, it.name, it.author, it.type and BookType.notShelf != 0) } }
                .collect(bookshelfCollector(this@ExploreFragment))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // With no arguments the flow is not filtered by search text or group.
            appDb.bookSourceDao.flowExplore().collect(sourcesCollector(this@ExploreFragment))
        }
    }

    override fun onResume() {
        super.onResume()
        // The view check skips the reload when onResume runs without a view.
        if (isModernDiscovery && view != null) reloadDiscoverySuite()
    }

    /**
     * A book named "X" by "Y" matches the entry "X-Y", or its own book URL.
     */
    fun isDiscoverBookInBookshelf(book: SearchBook) =
        "${book.name}-${book.author}" in discoverBookshelf || book.bookUrl in discoverBookshelf

    /** Makes the source the page's one, kept for the next start, and loads its tags. */
    fun selectDiscoverSource(part: BookSourcePart) {
        selectedDiscoverSourcePart = part
        AppConfig.modernDiscoverySourceUrl = part.bookSourceUrl
        // Old tags, groups, URL and books are cleared before the load, so the previous source's
        // page never shows under the new name.
        discoverAllTagItems.clear()
        discoverTagItems.clear()
        discoverMajorGroups.clear()
        selectedDiscoverMajorGroup = null
        discoverCurrentUrl = null
        // A null message hides the empty text while the tags load.
        clearDiscoverBooksToEmpty(null)
        updateDiscoverSourceTitle()
        renderDiscoverSourceSelector()
        loadModernDiscoverKinds(part)
    }

    /**
     * Reads the source's tags; a tag without URL heads a group. The chosen tag stays when it is
     * still there, else the first tag with a URL is opened.
     */
    private fun loadModernDiscoverKinds(part: BookSourcePart) {
        viewLifecycleOwner.lifecycleScope.launch {
            val source = withContext(Dispatchers.IO) { appDb.bookSourceDao.getBookSource(part.bookSourceUrl) }
            // runCatching also catches the cancellation exception; ensureActive rethrows it when
            // the coroutine was cancelled, so the toast is skipped.
            val kinds = runCatching { part.exploreKinds() }.onFailure {
                ensureActive() // a load cancelled with the page shows nothing
                requireContext().toastOnUi(it.localizedMessage)
            }.getOrDefault(emptyList())
            // Results are dropped when the user picked another source during the load, or when the
            // source is no longer in the database.
            if (selectedDiscoverSourcePart?.bookSourceUrl != part.bookSourceUrl || source == null) return@launch
            showModernDiscoverKinds(source, kinds)
        }
    }

    private fun showModernDiscoverKinds(source: BookSource, kinds: List<ExploreKind>) {
        // Stored first, so tag clicks and loads started below use this source.
        selectedDiscoverSource = source
        discoverAllTagItems.clear()
        discoverAllTagItems.addAll(kinds.map { DiscoverTagItem(it, it.title) })
        discoverMajorGroups.clear()
        discoverMajorGroups.addAll(kinds.filter { it.type == "url" && it.url.isNullOrBlank() }.map { it.title })
        // A chosen group that no longer exists falls back to showing all tags.
        if (selectedDiscoverMajorGroup !in discoverMajorGroups) selectedDiscoverMajorGroup = null
        filterDiscoverTags()
        updateDiscoverLoginButtonState()
        updateDiscoverSearchButtonState()
        updateDiscoverTagFilterButtonState()
        // Only URL-type tags with a URL can be opened; group heads are left out.
        val urls = discoverTagItems.filter { it.kind.type == "url" && !it.kind.url.isNullOrBlank() }
        // After a reload the open tag is found again by its URL; otherwise the first openable tag
        // is taken.
        val current = urls.firstOrNull { it.kind.url == discoverCurrentUrl } ?: urls.firstOrNull()
        if (current == null) {
            discoverCurrentUrl = null
            renderDiscoverTags(discoverTagItems, -1)
            // With nothing to open, the books are cleared and the empty text says so.
            clearDiscoverBooksToEmpty(getString(R.string.explore_empty))
        } else {
            openDiscoverTag(current)
        }
    }

    /** The tags of the chosen group (the tags after its head up to the next one), or all tags. */
    private fun filterDiscoverTags() {
        discoverTagItems.clear()
        val group = selectedDiscoverMajorGroup
        if (group == null) {
            // With no group chosen, the heads are removed and every other tag is shown.
            discoverTagItems.addAll(discoverAllTagItems.filterNot { it.kind.type == "url" && it.kind.url.isNullOrBlank() })
            return
        }
        var inGroup = false
        discoverAllTagItems.forEach {
            val isHead = it.kind.type == "url" && it.kind.url.isNullOrBlank()
            // With tags [H1, a, b, H2, c] and group H2, only c is kept; tags before the first head
            // belong to no group.
            if (isHead) inGroup = it.kind.title == group else if (inGroup) discoverTagItems.add(it)
        }
    }

    fun renderDiscoverTags(items: List<DiscoverTagItem>, selected: Int) {
        // Both receivers get copies, so later clears of discoverTagItems do not change what they
        // show.
        discoverBookAdapter?.setTags(items.toList(), selected)
        composeDiscoverTags.value = items.toList() to selected
    }

    fun onDiscoverTagClick(item: DiscoverTagItem) {
        // Tag clicks before a source's tags have been shown are ignored.
        val source = selectedDiscoverSource ?: return
        when (item.kind.type) {
            "select" -> showSelectDialog(source, item)
            "button" -> runButtonAction(source, item)
            else -> if (!item.kind.url.isNullOrBlank()) openDiscoverTag(item)
        }
    }

    private fun openDiscoverTag(item: DiscoverTagItem) {
        discoverCurrentUrl = item.kind.url
        // indexOf compares by equals and gives -1 when the item is not among the shown tags.
        renderDiscoverTags(discoverTagItems, discoverTagItems.indexOf(item))
        startDiscoverLoad(true)
    }

    private fun startDiscoverLoad(reset: Boolean) {
        val source = selectedDiscoverSource ?: return
        val url = discoverCurrentUrl ?: return
        // A reset cancels the running load and raises the version; a load-more keeps both.
        if (reset) {
            discoverJob?.cancel()
            discoverRequestVersion++
        }
        // A load-more reuses the current version, so it shares its number with the reset load it
        // continues.
        val version = discoverRequestVersion
        discoverJob = viewLifecycleOwner.lifecycleScope.launch {
            loadDiscoverBooks(reset, version, url, source.bookSourceUrl, source)
        }
    }

    internal fun loadMoreDiscoverBooks() {
        // Nothing starts while a load runs, after the last page, or before a first page has
        // arrived.
        if (discoverLoading || !discoverHasMore || discoverBooks.isEmpty()) return
        startDiscoverLoad(false)
    }

    fun clearDiscoverBooksToEmpty(message: String?) {
        discoverJob?.cancel()
        // Raising the version here, as a reset does, ties any load still running to an outdated
        // number.
        discoverRequestVersion++
        discoverLoading = false
        discoverBooks.clear()
        // The reset flag scrolls the list to the top and raises the Compose reset count.
        syncDiscoverComposeState(true)
        discoverBookAdapter?.clearItems()
        binding.tvDiscoverEmpty.text = message
        binding.tvDiscoverEmpty.visibility = if (message == null) View.GONE else View.VISIBLE
    }

    /** Keeps the page's list in step with the loading state; a reset scrolls back to the top. */
    fun syncDiscoverComposeState(reset: Boolean = false) {
        if (reset) binding.rvDiscoverBooks.scrollToPosition(0)
        // The waterfall list is disabled while a load runs.
        binding.rvDiscoverBooks.isEnabled = !discoverLoading
        // A copy is published, so later changes to discoverBooks reach Compose only through the
        // next sync.
        composeDiscoverBooks.value = discoverBooks.toList()
        if (reset) composeDiscoverResetVersion.intValue++
    }

    internal fun applyModernDiscoverCache(cache: ModernDiscoverResultCache) {
        // The cached books replace the list, and the paging position and hasMore come from the
        // cache, so the next load-more continues where the cache ended.
        discoverBooks.clear()
        discoverBooks.addAll(cache.books)
        discoverPage = cache.nextPage
        discoverHasMore = cache.hasMore
        syncDiscoverComposeState(true)
        discoverBookAdapter?.setItems(discoverBooks.toList())
    }

    /**
     * A missing entry and JSON that does not parse both give null.
     */
    internal fun readModernDiscoverCache(sourceUrl: String, url: String): ModernDiscoverResultCache? =
        appDb.cacheDao.get(modernDiscoverCacheKey(sourceUrl, url))?.value
            ?.let { GSON.fromJsonObject<ModernDiscoverResultCache>(it).getOrNull() }

    /** Keeps the books shown for the source and tag, so the next visit starts from them. */
    fun saveModernDiscoverCacheAsync(sourceUrl: String, url: String, books: List<SearchBook>, nextPage: Int, hasMore: Boolean) {
        val cache = ModernDiscoverResultCache(sourceUrl, url, books, nextPage, hasMore, System.currentTimeMillis())
        // Launched in the view's lifecycle scope, so a write that has not started when the view is
        // destroyed may never run.
        viewLifecycleOwner.lifecycleScope.launch(cacheWriter) {
            appDb.cacheDao.insert(Cache(modernDiscoverCacheKey(sourceUrl, url), GSON.toJson(cache)))
        }
    }

    fun updateDiscoverSourceTitle() {
        // While a suite shows, its name stands for the source's.
        val name = currentSuite.value?.displayName ?: selectedDiscoverSourcePart?.bookSourceName
        // Without a source, the bar shows the empty-discovery text and the toolbar shows the page
        // title.
        binding.topBar.setTitle(name ?: getString(R.string.explore_empty))
        binding.titleBar.toolbar.title = name ?: getString(R.string.discovery)
    }

    fun renderDiscoverSourceSelector() {
        // The chooser is shown only when there is more than one source to pick from.
        binding.titleBar.toolbar.menu.findItem(MENU_DISCOVER_SOURCE)?.isVisible = discoverSources.size > 1
    }

    fun updateDiscoverLoginButtonState() {
        binding.titleBar.toolbar.menu.findItem(MENU_DISCOVER_LOGIN)?.isVisible =
            !selectedDiscoverSource?.loginUrl.isNullOrBlank() && selectedDiscoverSourcePart != null
    }

    fun updateDiscoverSearchButtonState() {
        val name = selectedDiscoverSourcePart?.bookSourceName
        // The hint names the chosen source; without one, the general search hint is used.
        binding.topBar.setSearchHint(name?.let { getString(R.string.discover_search_hint, it) } ?: getString(R.string.search_book_key))
    }

    fun updateDiscoverTagFilterButtonState() {
        binding.titleBar.toolbar.menu.findItem(MENU_DISCOVER_GROUP)?.isVisible = discoverMajorGroups.isNotEmpty()
    }

    private fun showDiscoverSourceDialog() {
        val names = discoverSources.map { it.bookSourceName }.toTypedArray()
        // With no chosen source this is -1, and the dialog checks no entry.
        val checked = discoverSources.indexOfFirst { it.bookSourceUrl == selectedDiscoverSourcePart?.bookSourceUrl }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.discover_choose_source)
            .setSingleChoiceItems(names, checked) { dialog, which ->
                dialog.dismiss()
                selectDiscoverSource(discoverSources[which])
            }
            .show()
    }

    private fun showDiscoverGroupDialog() {
        val names = (listOf(getString(R.string.all)) + discoverMajorGroups).toTypedArray()
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.discover_tag_group)
            .setSingleChoiceItems(names, discoverMajorGroups.indexOf(selectedDiscoverMajorGroup) + 1) { dialog, which ->
                dialog.dismiss()
                // Picking 0 gives getOrNull(-1), which is null and so means all tags.
                selectedDiscoverMajorGroup = discoverMajorGroups.getOrNull(which - 1)
                filterDiscoverTags()
                // The highlight follows the open URL, or -1 when the group hides it; the books are
                // not reloaded.
                renderDiscoverTags(discoverTagItems, discoverTagItems.indexOfFirst { it.kind.url == discoverCurrentUrl })
            }
            .show()
    }

    /** Runs the source's login script; unless it opened a page, the tags are read again. */
    private fun runDiscoverLogin() {
        val source = selectedDiscoverSource ?: return
        // No login script means nothing runs.
        val script = normalizeDiscoverActionScript(source.loginUrl ?: return)
        // The login runs as a synthetic button tag, so the callback handles it like a tag click.
        val item = DiscoverTagItem(ExploreKind(getString(R.string.discover_login), type = "button", action = script), getString(R.string.discover_login))
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // A mutable flag that DiscoverLoginCallback receives; it is read after the script
            // ends.
            val handled = kotlin.jvm.internal.Ref.BooleanRef()
            runCatching {
                // Context.enter gives this thread's Rhino context, which the code expects to be a
                // RhinoContext.
                val rhinoContext = Context.enter() as RhinoContext
                val previous = rhinoContext.coroutineContext
                // The script sees this coroutine's context without its dispatcher; the previous
                // value is restored in finally, together with Context.exit, so enter and exit stay
                // paired even when the script throws.
                rhinoContext.coroutineContext = coroutineContext.minusKey(ContinuationInterceptor)
                try {
                    source.evalJS(script) {
                        put("java", SourceLoginJsExtensions(activity as? AppCompatActivity, source,
                            DiscoverLoginCallback(this@ExploreFragment, handled, source, item)))
                        put("infoMap", source.getInfoMap())
                    }
                } finally {
                    rhinoContext.coroutineContext = previous
                    Context.exit()
                }
            }.onFailure { AppLog.put("发现按钮脚本出错", it, true) }
            if (!handled.element) {
                // The cached tags are cleared first, so the reload reads them anew.
                source.clearExploreKindsCache()
                // Switches to the main thread because the reload touches views.
                withContext(Dispatchers.Main) { loadDiscoverKindsAndDefault() }
            }
        }
    }

    private fun onTagClick(part: BookSourcePart, kind: ExploreKind) {
        viewLifecycleOwner.lifecycleScope.launch {
            // A source missing from the database makes the click do nothing.
            val source = withContext(Dispatchers.IO) { appDb.bookSourceDao.getBookSource(part.bookSourceUrl) } ?: return@launch
            val item = DiscoverTagItem(kind, kind.title)
            when (kind.type) {
                "select" -> showSelectDialog(source, item)
                "button" -> runButtonAction(source, item)
                else -> openExplore(source.bookSourceUrl, kind.title, kind.url)
            }
        }
    }

    private fun showSelectDialog(source: BookSource, item: DiscoverTagItem) {
        // A tag without chars shows an empty choice list.
        val options = item.kind.chars.orEmpty()
        viewLifecycleOwner.lifecycleScope.launch {
            val infoMap = withContext(Dispatchers.IO) { source.getInfoMap() }
            AlertDialog.Builder(requireContext())
                .setTitle(item.text)
                .setSingleChoiceItems(options.toTypedArray(), options.indexOf(infoMap[item.kind.title])) { dialog, which ->
                    dialog.dismiss()
                    // The choice is written into the map before it is handed to
                    // showDiscoverSelectDialogAction on IO.
                    infoMap[item.kind.title] = options[which]
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        showDiscoverSelectDialogAction(source, item, infoMap)
                    }
                }
                .show()
        }
    }

    /**
     * Runs the tag's script; the source's tags it leaves are applied to the page, unless the
     * script opens a page or asks for the reload itself.
     */
    private fun runButtonAction(source: BookSource, item: DiscoverTagItem) {
        // A tag without an action runs nothing.
        val script = normalizeDiscoverActionScript(item.kind.action ?: return)
        // Set before the script runs, so a script's java.open("explore", …) finds this source.
        selectedDiscoverSource = source
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The flag is a plain text check: any script containing "java.open(" passes true, even
            // inside a comment. A failure is logged, and a null result leaves the page unchanged.
            handleDiscoverButtonTagResult(source, "java.open(" in script, item, script, source.getInfoMap())
                .onFailure { AppLog.put("发现按钮脚本出错", it, true) }
                .getOrNull()?.let { kinds ->
                    withContext(Dispatchers.Main) { DiscoverButtonResultTask(this@ExploreFragment, source, script, kinds)() }
                }
        }
    }

    /** Shows the tags a button's script left: the open source's tag row, or the classic list's open source. */
    suspend fun applyDiscoverButtonResult(source: BookSource, script: String, kinds: List<ExploreKind>) {
        AppLog.putDebug("发现按钮已执行：$script")
        // Once the fragment is detached, the result is discarded.
        if (!isAdded) return
        if (!isModernDiscovery) {
            // In classic mode, showKinds applies the tags only when this source is the expanded
            // one.
            adapter.showKinds(source.bookSourceUrl, kinds)
        } else if (selectedDiscoverSourcePart?.bookSourceUrl == source.bookSourceUrl) {
            showModernDiscoverKinds(source, kinds)
        }
    }

    /** The sources, each a title row; the open one shows its tags below, and a long press its actions. */
    inner class ExploreAdapter : RecyclerView.Adapter<ExploreAdapter.Holder>() {

        private var items = listOf<BookSourcePart>()
        /**
         * At most one source is open at a time; kinds holds only that source's tags.
         */
        var expanded: BookSourcePart? = null
        private var kinds = listOf<ExploreKind>()

        inner class Holder(val view: LinearLayout) : RecyclerView.ViewHolder(view) {
            val name = TextView(view.context).apply {
                textSize = 16f
                setTextColor(view.context.primaryTextColor)
                setPadding(16.dpToPx(), 12.dpToPx(), 16.dpToPx(), 12.dpToPx())
            }
            val tags = LinearLayout(view.context).apply { orientation = LinearLayout.VERTICAL }

            init {
                view.orientation = LinearLayout.VERTICAL
                view.addView(name)
                view.addView(tags)
            }
        }

        /**
         * The diff runs synchronously on the calling thread before the updates are dispatched; the
         * fragment passes its diffItemCallBack.
         */
        fun setItems(list: List<BookSourcePart>, callback: DiffUtil.ItemCallback<BookSourcePart>) {
            val old = items
            items = list
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = old.size
                override fun getNewListSize() = list.size
                override fun areItemsTheSame(o: Int, n: Int) = callback.areItemsTheSame(old[o], list[n])
                override fun areContentsTheSame(o: Int, n: Int) = callback.areContentsTheSame(old[o], list[n])
            }).dispatchUpdatesTo(this)
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LinearLayout(parent.context).apply {
            // Rows span the list's width and take the height of their content.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val part = items[position]
            holder.name.text = part.bookSourceName
            holder.name.setOnClickListener {
                // Tapping the open source collapses it.
                if (expanded?.bookSourceUrl == part.bookSourceUrl) {
                    expanded = null
                    notifyItemChanged(items.indexOfFirst { it.bookSourceUrl == part.bookSourceUrl })
                } else {
                    // The old open row is found before expanded changes; kinds is emptied so the
                    // new row shows no stale tags while its own load runs.
                    val old = items.indexOfFirst { it.bookSourceUrl == expanded?.bookSourceUrl }
                    expanded = part
                    kinds = emptyList()
                    // Only the old row is refreshed here; loadKinds refreshes the new row when its
                    // tags arrive.
                    if (old >= 0) notifyItemChanged(old)
                    loadKinds(part)
                }
            }
            holder.name.setOnLongClickListener { showSourceMenu(part); true }
            // Views are recycled, so old tag rows are removed on every bind.
            holder.tags.removeAllViews()
            holder.tags.isVisible = expanded?.bookSourceUrl == part.bookSourceUrl
            if (!holder.tags.isVisible) return
            // Three tags per line, each with weight 1: seven tags give lines of 3, 3 and 1, and
            // the last tag fills a third of its line.
            kinds.chunked(3).forEach { row ->
                val line = LinearLayout(holder.view.context)
                row.forEach { kind ->
                    line.addView(TextView(holder.view.context).apply {
                        text = kind.title
                        setTextColor(context.accentColor)
                        setPadding(16.dpToPx(), 8.dpToPx(), 16.dpToPx(), 8.dpToPx())
                        // The click carries the row's source part and the tapped kind.
                        setOnClickListener { onTagClick(part, kind) }
                    }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                }
                holder.tags.addView(line)
            }
        }

        fun loadKinds(part: BookSourcePart) {
            viewLifecycleOwner.lifecycleScope.launch {
                val loaded = runCatching { part.exploreKinds() }.onFailure {
                    ensureActive() // a load cancelled with the page shows nothing
                    requireContext().toastOnUi(it.localizedMessage)
                }.getOrDefault(emptyList())
                // Tags that arrive after the user opened another source are discarded.
                if (expanded?.bookSourceUrl != part.bookSourceUrl) return@launch
                kinds = loaded
                notifyItemChanged(items.indexOfFirst { it.bookSourceUrl == part.bookSourceUrl })
            }
        }

        /** Shows [list] as the tags of the source, when it is the open one. */
        fun showKinds(sourceUrl: String, list: List<ExploreKind>) {
            if (expanded?.bookSourceUrl != sourceUrl) return
            kinds = list
            notifyItemChanged(items.indexOfFirst { it.bookSourceUrl == sourceUrl })
        }

        private fun showSourceMenu(part: BookSourcePart) {
            // Item 0 moves the source to the top; any other item deletes it.
            val actions = arrayOf(getString(R.string.to_top), getString(R.string.delete))
            AlertDialog.Builder(requireContext())
                .setTitle(part.bookSourceName)
                .setItems(actions) { _, which ->
                    if (which == 0) viewModel.topSource(part) else viewModel.deleteSource(part)
                }
                .show()
        }
    }

    companion object {
        const val MENU_IMPORT = 1
        const val MENU_DISCOVER_SOURCE = 2
        const val MENU_DISCOVER_GROUP = 3
        const val MENU_DISCOVER_LOGIN = 4
        const val MENU_DISCOVER_SUITE = 5

        /**
         * Source URL "s" with tag URL "u" gives the key "modernDiscover_s_u".
         */
        fun modernDiscoverCacheKey(sourceUrl: String, url: String) = "modernDiscover_${sourceUrl}_$url"
        /** Writes the kept books one at a time, in the order they were shown: a later page's write is the last. */
        private val cacheWriter = Dispatchers.IO.limitedParallelism(1)
        /**
         * The menu group id of the classic group entries, removed as one by removeGroup.
         */
        private const val GROUP_MENU = 1
        /**
         * Group item ids start at 100, clear of the action ids 1 to 5.
         */
        private const val MENU_GROUP_BASE = 100
    }
}
