/*
 * Shows the bookshelf as one Compose list or grid that switches between the root and a single
 * group's books. At the root, groups appear as folders ahead of the books in no group. On view
 * creation it first draws the cached snapshot for the current group and layout, then watches the
 * shown groups in the database. Every group emission, and every openGroup call, runs collectBooks:
 * it cancels the previous book flow and starts one filtered to the current group, and the results
 * land in composeItems. Bumping composeDataVersion is what makes ShelfContent redraw, and a back
 * callback, enabled only inside a folder while the fragment is resumed, returns to the root.
 */
package io.legado.app.ui.main.bookshelf.style2

import io.legado.app.constant.BookType
import io.legado.app.ui.book.info.BookInfoActivity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.dao.BookShelfDisplay
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookGroup
import io.legado.app.databinding.FragmentBookshelf2Binding
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.main.bookshelf.BookshelfTagManageActivity
import io.legado.app.ui.main.bookshelf.importLocalEpub
import io.legado.app.ui.main.bookshelf.showBookTagAddDialog
import io.legado.app.ui.main.bookshelf.compose.BookshelfGridItem
import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi
import io.legado.app.ui.main.bookshelf.compose.BookshelfSnapshotStore
import io.legado.app.ui.main.bookshelf.compose.buildBookshelfItems
import io.legado.app.ui.main.bookshelf.compose.rememberBookshelfListRenderConfig
import io.legado.app.utils.cnCompare
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bookshelf style 2: one list. At the root ([ROOT]) the groups stand first as folders, followed by
 * the books in no group; a folder opens its group's books, and back returns to the root. Each
 * list is sorted by its group's sort setting.
 */
class BookshelfFragment2 : Fragment() {

    /**
     * The group whose books are shown, or ROOT; only openGroup and the group watcher change it,
     * and both then reload the books.
     */
    var groupId = ROOT
        private set
    /**
     * These three settings are read once when the fragment is constructed, so a changed setting
     * only shows in a new instance.
     */
    val bookshelfLayout = AppConfig.bookshelfLayout
    val composeListItemStyle = AppConfig.bookshelfListStyle
    val composeListIntroLines = AppConfig.bookshelfIntroLines
    /** The shelf draws with Compose; the binding's RecyclerView stays hidden. */
    val useComposeBookshelf = true
    val enableRefresh = true
    var bookGroups: List<BookGroup> = emptyList()
        private set
    var books: List<Book> = emptyList()
    var shelfDisplays: List<BookShelfDisplay> = emptyList()
    var composeItems: List<BookshelfItemUi> = emptyList()
    /**
     * Compose state, unlike composeItems: incrementing it after composeItems is replaced is what
     * makes ShelfContent recompose.
     */
    var composeDataVersion by mutableIntStateOf(0)
    var itemCount = 0
    var totalRows = 0
    private var _binding: FragmentBookshelf2Binding? = null
    /**
     * Throws between onDestroyView and the next onCreateView, since _binding is null there.
     */
    val binding get() = _binding!!
    /**
     * The running book collection; kept so that collectBooks can cancel it before starting the
     * next, leaving one flow writing the lists.
     */
    private var booksJob: Job? = null
    /**
     * A cancelled picker gives a null uri and nothing happens; otherwise the EPUB is imported on
     * the IO dispatcher in the fragment's own scope.
     */
    private val importEpub = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { lifecycleScope.launch(Dispatchers.IO) { importLocalEpub(it) } }
    }
    /**
     * Starts disabled so that back leaves the page at the root; openGroup and onResume enable it
     * only for a folder.
     */
    private val backToRoot = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = openGroup(ROOT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentBookshelf2Binding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The binding's RecyclerView is hidden whenever the Compose shelf is in use.
        binding.rvBookshelf.isGone = useComposeBookshelf
        // The swipe gesture is switched off.
        binding.refreshLayout.isEnabled = false
        // updateComposeItems runs while isRefreshing is still true, so isUpdate marks every
        // updatable book; the spinner is stopped right after.
        binding.refreshLayout.setOnRefreshListener {
            updateComposeItems()
            binding.refreshLayout.isRefreshing = false
        }
        binding.composeBookshelf.setContent { ShelfContent() }
        binding.titleBar.toolbar.menu.add(R.string.bookshelf_tag_manage).setOnMenuItemClickListener {
            startActivity(Intent(requireContext(), BookshelfTagManageActivity::class.java))
            true
        }
        binding.titleBar.toolbar.menu.add(R.string.import_local).setOnMenuItemClickListener {
            importEpub.launch(arrayOf("application/epub+zip"))
            true
        }
        // Tied to the view lifecycle, so the callback is removed with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backToRoot)
        // The cached items for this group and layout are drawn at once, before the database flows
        // emit anything.
        BookshelfSnapshotStore.read(snapshotKey())?.let {
            composeItems = it
            composeDataVersion++
        }
        viewLifecycleOwner.lifecycleScope.launch {
            appDb.bookGroupDao.flowShow().flowOn(Dispatchers.IO).collect {
                bookGroups = it
                // If the open group disappears from the shown groups, the page falls back to the
                // root and back stops being captured.
                if (groupId != ROOT && it.none { group -> group.groupId == groupId }) {
                    groupId = ROOT
                    backToRoot.isEnabled = false
                }
                // A change to the groups also restarts the book flow, so folder names and the
                // title follow the new groups.
                collectBooks()
            }
        }
    }

    /** Back belongs to the folder only while this page is the one shown. */
    override fun onResume() {
        super.onResume()
        backToRoot.isEnabled = groupId != ROOT
    }

    override fun onPause() {
        super.onPause()
        // While paused, back is left to other handlers even inside a folder.
        backToRoot.isEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * For example, the root in layout 0 gives "bookshelf2_-100_0", so each group and layout keeps
     * its own snapshot.
     */
    private fun snapshotKey() = "bookshelf2_${groupId}_$bookshelfLayout"

    /** Shows the books of [id]; [ROOT] is the folders with the books in no group. */
    fun openGroup(id: Long) {
        groupId = id
        backToRoot.isEnabled = id != ROOT
        collectBooks()
    }

    /**
     * At the root, only books with group 0 count; otherwise group ids are bit masks: with groupId
     * 4, a book with group 6 passes, since 6 and 4 is 4, while group 2 gives 0 and fails.
     */
    private fun inGroup(bookGroup: Long) =
        if (groupId == ROOT) bookGroup == 0L else bookGroup and groupId != 0L

    /** Name sorts take whole books, so that a book's name is compared in full; the rest the shelf columns. */
    private fun collectBooks() {
        booksJob?.cancel()
        // Falls back to the shelf's own title when no loaded group has this id.
        binding.titleBar.toolbar.title =
            bookGroups.firstOrNull { it.groupId == groupId }?.groupName ?: getString(R.string.bookshelf)
        // Taken before the coroutine starts, so the snapshot is saved under the group that was
        // open when collection began.
        val snapshotKey = snapshotKey()
        booksJob = viewLifecycleOwner.lifecycleScope.launch {
            // The group's sort setting is read on the IO dispatcher; 2 is the name sort.
            val sort = withContext(Dispatchers.IO) { AppConfig.getBookSortByGroupId(groupId) }
            if (sort == 2) {
                // Book types with any notShelf bit set are left off the shelf, as in the other
                // branch.
                appDb.bookDao.flowAll().map { all -> all.filter { inGroup(it.group) && it.type and BookType.notShelf == 0 }.sortedWith(CnNameComparator) }
                    .catch { handleBookListError(it) }.flowOn(Dispatchers.IO).collect(BookListCollector(this@BookshelfFragment2))
            } else {
                ShelfDisplayFlow(appDb.bookDao.flowShelfDisplay().map { all -> all.filter { inGroup(it.group) && it.type and BookType.notShelf == 0 } }, this@BookshelfFragment2)
                    .catch { handleShelfDisplayError(it) }.flowOn(Dispatchers.IO)
                    .collect(ShelfDisplayCollector(this@BookshelfFragment2, snapshotKey))
            }
        }
    }

    /** Rebuilds the items from [books], which also renews the "updated" labels. */
    fun updateComposeItems() {
        // Rebuilt from books so that isUpdate can check canUpdate against the same books being
        // shown.
        shelfDisplays = books.map { it.toShelfDisplay() }
        // The root flag tells the builder to put the group folders first; isUpdate is passed by
        // reference and consulted for each book.
        composeItems = buildBookshelfItems(bookGroups, shelfDisplays, groupId == ROOT, groupId, ::isUpdate)
        composeDataVersion++
    }

    /**
     * The itemCount property already compiles to a JVM getItemCount(), so this function needs
     * another JVM name to avoid a clashing signature.
     */
    @JvmName("countItems")
    fun getItemCount() = composeItems.size

    fun saveComposeSnapshot(snapshotKey: String, items: List<BookshelfItemUi>) {
        // Runs in the fragment's scope rather than the view's, so a save started just before the
        // view is destroyed is not cancelled with it.
        lifecycleScope.launch(Dispatchers.IO) { BookshelfSnapshotStore.save(snapshotKey, items) }
    }

    /** 0 last read, 1 latest update, 2 name, 3 manual order, 4 the later of both times, 5 author; newest first. */
    fun sortShelfDisplays(displays: List<BookShelfDisplay>, sort: Int): List<BookShelfDisplay> = when (sort) {
        1 -> displays.sortedByDescending { it.latestChapterTime }
        2 -> displays.sortedWith { a, b -> a.name.cnCompare(b.name) }
        3 -> displays.sortedBy { it.order }
        // A book read at time 100 but updated at 300 sorts as 300.
        4 -> displays.sortedByDescending { maxOf(it.latestChapterTime, it.durChapterTime) }
        5 -> displays.sortedWith { a, b -> a.author.cnCompare(b.author) }
        else -> displays.sortedByDescending { it.durChapterTime }
    }

    /** A book updates while the pull-to-refresh runs and the book can be updated. */
    fun isUpdate(bookUrl: String): Boolean =
        _binding?.refreshLayout?.isRefreshing == true && shelfDisplays.any { it.bookUrl == bookUrl && it.canUpdate }

    @Composable
    private fun ShelfContent() {
        // Reading the counter here subscribes this composable to it; without the read, a new
        // composeItems would not trigger a recomposition.
        composeDataVersion
        val items = composeItems
        val config = rememberBookshelfListRenderConfig()
        val margin = 6f
        // A layout of 2 or more is the number of grid columns, so 3 gives three columns; 0 and 1
        // use the single-column list.
        if (bookshelfLayout >= 2) {
            LazyVerticalGrid(GridCells.Fixed(bookshelfLayout), Modifier.fillMaxSize(), contentPadding = PaddingValues(10.dp)) {
                // Stable item keys keep scroll position and item state across rebuilds; the
                // content type splits folders from books so that each reuses its own kind of slot.
                items(items.size, { items[it].key }, contentType = ContentTypeByIndex({ (it as BookshelfItemUi).folderGroupId != null }, items)) {
                    BookshelfGridItem(
                        items[it], Modifier.padding(6.dp), this@BookshelfFragment2, viewLifecycleOwner.lifecycle,
                        BookshelfItemClick(this@BookshelfFragment2), BookshelfItemLongClick(this@BookshelfFragment2)
                    )
                }
            }
        } else {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 6.dp)) {
                items(items.size, { items[it].key }, ContentTypeByIndex({ (it as BookshelfItemUi).folderGroupId != null }, items)) {
                    // Builds the row content and calls it at once with the item scope and index.
                    BookshelfListItemContent(items, this@BookshelfFragment2, config, margin)(this, it)
                }
            }
        }
    }

    companion object {
        /** The root of the shelf: the groups as folders. */
        const val ROOT = -100L
    }
}

/** A folder opens its group; a book its info screen. */
class BookshelfItemClick(private val fragment: BookshelfFragment2) : (BookshelfItemUi) -> Unit {
    override fun invoke(item: BookshelfItemUi) {
        // openGroup returns Unit, never null, so the info screen opens only when the item has no
        // folder group id.
        item.folderGroupId?.let { fragment.openGroup(it) } ?: fragment.startActivity(
            Intent(fragment.requireContext(), BookInfoActivity::class.java).putExtra("bookUrl", item.bookUrl)
        )
    }
}

/** A long press on a book picks its tags; on a folder it opens the folder. */
class BookshelfItemLongClick(private val fragment: BookshelfFragment2) : (BookshelfItemUi) -> Unit {
    override fun invoke(item: BookshelfItemUi) {
        // A folder behaves the same as on a short press.
        if (item.folderGroupId != null) return BookshelfItemClick(fragment)(item)
        // The tag dialog is tied to the view's scope and given an empty completion callback.
        fragment.requireContext().showBookTagAddDialog(fragment.viewLifecycleOwner.lifecycleScope, item.bookUrl) {}
    }
}
