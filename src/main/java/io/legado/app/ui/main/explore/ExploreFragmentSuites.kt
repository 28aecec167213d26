package io.legado.app.ui.main.explore

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.config.AppConfig
import io.legado.app.help.glide.ImageLoader
import io.legado.app.utils.SearchBookMergeUtils
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Reads the current suite again (after the manager changed it) and loads the widgets whose
 * targets changed; without a current suite the page shows one source's books.
 */
fun ExploreFragment.reloadDiscoverySuite() {
    val suite = currentDiscoverySuite()
    currentSuite.value = suite
    binding.composeDiscoverySuite.isVisible = suite != null
    binding.flDiscoverBooks.isVisible = suite == null
    if (suite != null) binding.tvDiscoverEmpty.isVisible = false
    if (suite != null || selectedDiscoverSourcePart != null) updateDiscoverSourceTitle()
    suite ?: return
    val widgets = suite.widgets.filter { suiteWidgetSignatures[it.id] != it.cacheSignature() }
    if (widgets.isEmpty()) return
    viewLifecycleOwner.lifecycleScope.launch {
        coroutineScope { SelectedSuiteWidgetsLoader(widgets, this@reloadDiscoverySuite).load(this) }
    }
}

/** The widget is still in the current suite with the same type and targets. */
fun ExploreFragment.isCurrentSuiteWidget(widget: DiscoverySuiteWidget): Boolean =
    currentSuite.value?.widgets?.any { it.id == widget.id && it.cacheSignature() == widget.cacheSignature() } == true

/** One page of a tag's books. */
suspend fun ExploreFragment.loadSuiteTargetPage(source: BookSource, tagUrl: String, page: Int): List<SearchBook> =
    loadDiscoverNewBooks(source, tagUrl, page)

/** A random widget deals its first batch from the deck; other widgets load their first page. */
suspend fun ExploreFragment.loadSuiteWidgetBooks(widget: DiscoverySuiteWidget): List<SearchBook> {
    if (widget.type == DiscoverySuiteWidgetType.RandomDeck.value) {
        val deck = suiteRandomDecks.getOrPut(widget.id) { SuiteRandomDeck() }
        return deck.mutex.withLock {
            fillSuiteRandomDeckLocked(widget, deck, DEFAULT_RANDOM_WIDGET_POOL_LIMIT)
            val batch = deck.queue.take(DEFAULT_WIDGET_DISPLAY_LIMIT)
            deck.queue.subList(0, batch.size).clear()
            batch
        }
    }
    suiteWidgetPages[widget.id] = 1
    return loadSuiteHorizontalWidgetPage(widget, 1)
}

suspend fun ExploreFragment.loadSuiteRankedListWidgetBooks(
    widget: DiscoverySuiteWidget
): Map<DiscoverySuiteWidgetTarget, List<SearchBook>> {
    widget.validRandomTargets().forEach { suiteWidgetPages[widget.id + "\n" + it.tagUrl] = 1 }
    return loadSuiteRankedEntries(widget).toMap()
}

/** The page of every target of the widget, loaded together, one copy of each book. */
suspend fun ExploreFragment.loadSuiteHorizontalWidgetPage(widget: DiscoverySuiteWidget, page: Int): List<SearchBook> =
    coroutineScope {
        widget.validRandomTargets().map { target -> async { loadSuiteRankedWidgetPage(target, page) } }
            .awaitAll().flatten().distinctBy { it.suiteDeckKey }
    }

suspend fun ExploreFragment.loadSuiteRankedWidgetPage(target: DiscoverySuiteWidgetTarget, page: Int): List<SearchBook> {
    val source = appDb.bookSourceDao.getBookSource(target.sourceUrl) ?: return emptyList()
    return loadSuiteTargetPage(source, target.tagUrl, page)
}

/** Waits for the covers a widget shows first: three of a row, a batch of the others. */
suspend fun ExploreFragment.preloadSuiteVisibleCovers(context: Context, widget: DiscoverySuiteWidget, books: List<SearchBook>) {
    val visible = if (widget.type == DiscoverySuiteWidgetType.HorizontalBooks.value) 3 else DEFAULT_WIDGET_DISPLAY_LIMIT
    preloadSuiteCoversInScope(books.take(visible), context)
}

/** Fetches a cover into the image cache; a cover that can't be had is left to the cover view. */
fun preloadSuiteCoverBlocking(context: Context, book: SearchBook) {
    val url = book.coverUrl?.takeIf { it.isNotBlank() } ?: return
    runCatching { ImageLoader.load(context, url).submit().get(10, TimeUnit.SECONDS) }
}

fun ExploreFragment.prefetchSuiteCovers(books: List<SearchBook>) {
    if (books.isEmpty()) return
    val context = requireContext().applicationContext
    viewLifecycleOwner.lifecycleScope.launch {
        try {
            preloadSuiteCoversInScope(books, context)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppLog.put("套件封面预加载失败", e)
        }
    }
}

/** Deals the next batch of a random widget ahead, unless that is already under way. */
fun ExploreFragment.prepareSuiteNextRandomBatch(widget: DiscoverySuiteWidget) {
    val deck = suiteRandomDecks.getOrPut(widget.id) { SuiteRandomDeck() }
    if (deck.prefetching) return
    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { prefetchSuiteDeck(deck, widget) }
}

/**
 * Fills the deck up to [count] books from random pages of random targets, each book once;
 * stops after a few rounds that bring nothing new. The caller holds the deck's mutex.
 */
suspend fun ExploreFragment.fillSuiteRandomDeckLocked(widget: DiscoverySuiteWidget, deck: SuiteRandomDeck, count: Int) {
    var idleRounds = 0
    while (deck.queue.size < count && idleRounds < 3) {
        val requests = widget.validRandomTargets().shuffled().take(3).mapNotNull { target ->
            appDb.bookSourceDao.getBookSource(target.sourceUrl)
                ?.let { SuiteDeckPageRequest(target.tagUrl, Random.nextInt(1, 4), it, Random.nextInt()) }
        }
        if (requests.isEmpty()) return
        val pages = coroutineScope { with(SuiteDeckPagesLoader(requests, this@fillSuiteRandomDeckLocked)) { loadPages() } }
        val before = deck.queue.size
        pages.forEach { (request, books) ->
            deck.queue.addAll(books.shuffled(Random(request.seed)).filter { deck.seen.add(it.suiteDeckKey) })
        }
        if (deck.queue.size == before) idleRounds++
    }
}

/** Appends the next page of a horizontal widget; a page of known books ends it. */
fun ExploreFragment.loadMoreSuiteHorizontalWidget(widget: DiscoverySuiteWidget) {
    val page = suiteWidgetPages[widget.id] ?: return
    if (composeSuiteLoadingWidgets[widget.id] == true) return
    composeSuiteLoadingWidgets[widget.id] = true
    viewLifecycleOwner.lifecycleScope.launch {
        val books = runCatching { withContext(Dispatchers.IO) { loadMoreSuiteHorizontalWidgetBooks(widget, page + 1) } }
            .onFailure { AppLog.put("套件发现控件加载失败", it) }.getOrDefault(emptyList())
        composeSuiteLoadingWidgets[widget.id] = false
        if (!isCurrentSuiteWidget(widget)) return@launch
        val old = composeSuiteWidgetBooks[widget.id].orEmpty()
        val merged = SearchBookMergeUtils.appendReplacing(old, books)
        if (merged.size > old.size) {
            composeSuiteWidgetBooks[widget.id] = merged
            suiteWidgetPages[widget.id] = page + 1
        } else {
            suiteWidgetPages.remove(widget.id)
        }
    }
}

/** Appends the next page of the target that a ranked widget shows. */
fun ExploreFragment.loadMoreSuiteRankedWidget(widget: DiscoverySuiteWidget, target: DiscoverySuiteWidgetTarget) {
    val key = widget.id + "\n" + target.tagUrl
    val page = suiteWidgetPages[key] ?: return
    if (composeSuiteLoadingWidgets[widget.id] == true) return
    composeSuiteLoadingWidgets[widget.id] = true
    viewLifecycleOwner.lifecycleScope.launch {
        val books = runCatching { withContext(Dispatchers.IO) { loadMoreSuiteRankedWidgetBooks(target, page + 1) } }
            .onFailure { AppLog.put("套件发现排行榜控件加载失败", it) }.getOrDefault(emptyList())
        composeSuiteLoadingWidgets[widget.id] = false
        if (!isCurrentSuiteWidget(widget)) return@launch
        val ranked = composeSuiteRankedWidgetBooks[widget.id].orEmpty()
        val old = ranked[target].orEmpty()
        val merged = SearchBookMergeUtils.appendReplacing(old, books)
        if (merged.size > old.size) {
            composeSuiteRankedWidgetBooks[widget.id] = ranked + (target to merged)
            suiteWidgetPages[key] = page + 1
        } else {
            suiteWidgetPages.remove(key)
        }
    }
}

/** Loads the widget anew: a random widget deals its next batch. */
fun ExploreFragment.refreshSuiteWidget(widget: DiscoverySuiteWidget) {
    if (composeSuiteLoadingWidgets[widget.id] == true) return
    if (widget.type == DiscoverySuiteWidgetType.RankedList.value) {
        suiteWidgetSignatures.remove(widget.id)
        reloadDiscoverySuite()
        return
    }
    val context = requireContext().applicationContext
    composeSuiteLoadingWidgets[widget.id] = true
    viewLifecycleOwner.lifecycleScope.launch {
        val books = runCatching { withContext(Dispatchers.IO) { loadSuiteBooksAndPreloadCovers(widget, context) } }
            .onFailure { AppLog.put("套件发现控件加载失败", it) }.getOrDefault(emptyList())
        composeSuiteLoadingWidgets[widget.id] = false
        if (!isCurrentSuiteWidget(widget)) return@launch
        composeSuiteWidgetBooks[widget.id] = books
        if (widget.type == DiscoverySuiteWidgetType.RandomDeck.value) prepareSuiteNextRandomBatch(widget)
    }
}

fun ExploreFragment.openSuiteTarget(target: DiscoverySuiteWidgetTarget) {
    openExplore(target.sourceUrl, compactTagTitle(target.title), target.tagUrl)
}

fun ExploreFragment.selectDiscoverySuite(suite: DiscoverySuite) {
    AppConfig.discoverySuiteId = suite.id
    reloadDiscoverySuite()
}

fun ExploreFragment.openSuiteManagePage() {
    startActivity(Intent(requireContext(), DiscoverySuiteManageActivity::class.java))
}

/** Switches the page to a suite, or back to one source's books, or opens the manager. */
fun ExploreFragment.showDiscoverySuiteDialog() {
    val suites = readDiscoverySuiteConfig().suites
    val names = (listOf(getString(R.string.discovery_suite_none)) + suites.map { it.displayName }).toTypedArray()
    val checked = suites.indexOfFirst { it.id == AppConfig.discoverySuiteId } + 1
    val select = selectDiscoverySuiteRef(this)
    val manage = openSuiteManagePageRef(this)
    AlertDialog.Builder(requireContext())
        .setTitle(R.string.discovery_suite)
        .setSingleChoiceItems(names, checked) { dialog, which ->
            dialog.dismiss()
            if (which == 0) {
                AppConfig.discoverySuiteId = null
                reloadDiscoverySuite()
            } else {
                select(suites[which - 1])
            }
        }
        .setNeutralButton(R.string.discovery_suite_manage) { _, _ -> manage() }
        .show()
}
