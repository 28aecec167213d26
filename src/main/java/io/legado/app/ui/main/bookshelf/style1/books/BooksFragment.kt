/*
 * Shows one group's books in Compose, with a tag bar above them that filters the books.
 * collectBooks follows the database, and the group's sort setting decides whether it watches whole
 * books or only the shelf columns. At start, a snapshot key is computed so that earlier items from
 * the store can fill the screen until fresh ones arrive. Tag data is loaded apart from the books,
 * on every resume and after a book's tags change. BooksContent reads composeState, tagBar,
 * tagBooks and tagFilter, which are all snapshot state, so a change to any of them redraws the
 * list or grid.
 */
package io.legado.app.ui.main.bookshelf.style1.books

import io.legado.app.constant.BookType
import io.legado.app.ui.book.info.BookInfoActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.sp
import io.legado.app.R
import io.legado.app.help.book.BookTagHelper
import io.legado.app.ui.main.bookshelf.BookshelfTagManageActivity
import io.legado.app.ui.main.bookshelf.BookshelfTags
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig
import io.legado.app.ui.main.bookshelf.showBookTagAddDialog
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.legado.app.data.appDb
import io.legado.app.data.dao.BookShelfDisplay
import io.legado.app.databinding.FragmentBooksBinding
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.main.bookshelf.compose.BookshelfItemUi
import io.legado.app.ui.main.bookshelf.compose.buildBookshelfItems
import io.legado.app.ui.main.bookshelf.compose.rememberBookshelfListRenderConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The books of one shelf group ([groupId]; -1 is all books), as a grid or a list, sorted by the
 * group's sort setting. The last items shown paint first, from the snapshot store.
 */
class BooksFragment : Fragment() {

    /**
     * Read from the arguments on each access. The value is -1, meaning all books, when the
     * arguments or the key are missing.
     */
    val groupId: Long get() = arguments?.getLong("groupId", -1L) ?: -1L
    /**
     * These three settings are read once, when the fragment is constructed. A later change to them
     * applies only to fragments created afterwards.
     */
    val bookshelfLayout = AppConfig.bookshelfLayout
    val composeListItemStyle = AppConfig.bookshelfListStyle
    val composeListIntroLines = AppConfig.bookshelfIntroLines
    val enableRefresh = true
    var itemCount = 0
    var totalRows = 0
    var shelfDisplays: List<BookShelfDisplay> = emptyList()
    private var composeState by mutableStateOf<List<BookshelfItemUi>>(emptyList())
    private var tagBar by mutableStateOf(emptyList<String>())
    /**
     * Maps each tag of the group, hidden ones included, to the URLs of the books that carry it.
     */
    private var tagBooks by mutableStateOf(emptyMap<String, Set<String>>())
    /**
     * null means no filter, which is the "all" chip.
     */
    private var tagFilter by mutableStateOf<String?>(null)
    val composeItems get() = composeState
    private var _binding: FragmentBooksBinding? = null
    val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentBooksBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.rvBookshelf.isGone = true
        binding.refreshLayout.isEnabled = false
        // Rebuilds the items from the last displays and then ends the refresh indicator right
        // away.
        binding.refreshLayout.setOnRefreshListener {
            updateComposeItems(shelfDisplays)
            binding.refreshLayout.isRefreshing = false
        }
        binding.composeBookshelf.setContent { BooksContent() }
        // The key is taken once, before both launches, so the restore and the collection use the
        // same key.
        val snapshotKey = currentComposeSnapshotKey()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { restoreComposeSnapshot(snapshotKey) }
        viewLifecycleOwner.lifecycleScope.launch { collectBooks(snapshotKey) }
        viewLifecycleOwner.lifecycleScope.launch { startLastUpdateTimeLoop(this) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * A bit test: with groupId 4, a book in group 5 (4|1) passes because 5 and 4 is 4, while a
     * book in group 2 fails. Any negative groupId accepts every book.
     */
    private fun inGroup(bookGroup: Long) = groupId < 0 || bookGroup and groupId != 0L

    /**
     * Name and author sorts compare whole books; the time and order sorts need only the shelf
     * columns.
     */
    private suspend fun collectBooks(snapshotKey: String) {
        // The sort is read once per collection, so a later change to it takes effect only when the
        // collection starts again.
        val sort = withContext(Dispatchers.IO) { AppConfig.getBookSortByGroupId(groupId) }
        // Sort 2 orders by name and sort 5 by author. Both watch the full book table and pass on
        // the filtered list together with its sorted copy.
        if (sort == 2 || sort == 5) {
            appDb.bookDao.flowAll().map { all ->
                val books = all.filter { inGroup(it.group) }
                books to books.sortedWith(if (sort == 2) BookNameCompare else BookAuthorCompare)
            }.catch { logBooksError(it) }.flowOn(Dispatchers.IO).collect { emitBooks(it) }
        } else {
            // Sorts 1, 3 and 4 choose their comparators; every other value, 0 included, falls to
            // the else branch.
            val comparator: Comparator<BookShelfDisplay> = when (sort) {
                1 -> ShelfDisplayLatestChapterComparator<Any>()
                3 -> ShelfDisplayOrderComparator<Any>()
                4 -> ShelfDisplayMaxTimeComparator<Any>()
                else -> ShelfDisplayDurChapterComparator<Any>()
            }
            appDb.bookDao.flowShelfDisplay().map { all ->
                val groupDisplays = all.filter { inGroup(it.group) && it.type and BookType.notShelf == 0 }
                val displays = groupDisplays.sortedWith(comparator)
                // The items are built inside map, so this runs on IO through flowOn. There are no
                // folders, because isRoot is false. The unsorted list travels along with the
                // sorted displays and items.
                Triple(groupDisplays, displays, buildBookshelfItems(emptyList(), displays, false, groupId, isUpdateRef()))
            }.catch { logShelfDisplayError(it) }.flowOn(Dispatchers.IO).collect { emitShelfDisplays(it, snapshotKey) }
        }
    }

    /** Rebuilds the items, so that the "updated" labels follow the clock. */
    fun updateComposeItems(displays: List<BookShelfDisplay>) {
        shelfDisplays = displays
        // buildBookshelfItems reads the clock when it is called, so each rebuild works out the
        // "updated" labels again.
        setComposeItems(buildBookshelfItems(emptyList(), displays, false, groupId, IsUpdateFunction(this)))
    }

    fun setComposeItems(items: List<BookshelfItemUi>) {
        composeState = items
    }

    fun saveComposeSnapshot(snapshotKey: String, items: List<BookshelfItemUi>) {
        lifecycleScope.launch(Dispatchers.IO) { saveComposeSnapshotItems(snapshotKey, items) }
    }

    suspend fun restoreComposeItems(snapshotKey: String, items: List<BookshelfItemUi>) =
        restoreComposeSnapshot(this, snapshotKey, items)

    /**
     * The layout is part of the key, so grid and list snapshots stay apart; group 3 in layout 2
     * gives "books_3_2".
     */
    fun currentComposeSnapshotKey(): String = "books_${groupId}_$bookshelfLayout"

    fun applyComposeSnapshot(snapshotKey: String, items: List<BookshelfItemUi>) {
        // Items saved under another key are ignored, so a snapshot for a different group or layout
        // never replaces the current items.
        if (snapshotKey != currentComposeSnapshotKey()) return
        setComposeItems(items)
        // Touches the binding, so this must run while the view exists.
        binding.tvEmptyMsg.isGone = items.isNotEmpty()
    }

    /** A book updates while the pull-to-refresh runs and the book can be updated. */
    fun isUpdate(bookUrl: String): Boolean =
        _binding?.refreshLayout?.isRefreshing == true && shelfDisplays.any { it.bookUrl == bookUrl && it.canUpdate }

    /** A tap opens the book's info screen. */
    fun onComposeItemClick(item: BookshelfItemUi) {
        // The item's bookUrl is the only thing passed to the info screen.
        startActivity(Intent(requireContext(), BookInfoActivity::class.java).putExtra("bookUrl", item.bookUrl))
    }

    /** A long press picks the book's tags. */
    fun onComposeItemLongClick(item: BookshelfItemUi) =
        requireContext().showBookTagAddDialog(viewLifecycleOwner.lifecycleScope, item.bookUrl, ::loadTags)

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up changes made on the tag screen or in the tag dialog.
        loadTags()
    }

    /** The group's tags that the tag bar shows, and the books of each. */
    private fun loadTags() {
        // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val group = withContext(Dispatchers.IO) { BookshelfTags.group(groupId, "") }
            // Built for every tag, hidden ones included, so the filter can still match books on
            // its tag if that tag is shown again.
            tagBooks = group.tags.associate { tag ->
                tag.name to group.books.filter { tag.name in BookTagHelper.parse(it.customTag) }.map { it.bookUrl }.toSet()
            }
            tagBar = group.tags.filter { it.visible }.map { it.name }
            // A filter on a tag that was hidden or removed goes back to all books.
            if (tagFilter !in tagBar) tagFilter = null
        }
    }

    /** "全部", the visible tags (a tap shows only the books of the tag) and the way to the tag screen. */
    @Composable
    private fun TagBar() {
        val config = rememberBookshelfListRenderConfig()
        // The leading null stands for the "all" chip, and it matches tagFilter's no-filter value.
        val chips = listOf<String?>(null) + tagBar
        LazyRow(
            Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(chips.size) { index ->
                val tag = chips[index]
                // Tapping the chip that is already selected stores the same value again, so it
                // stays selected.
                TagChip(tag ?: getString(R.string.all), tag == tagFilter, config) { tagFilter = tag }
            }
            // The trailing chip is never shown as selected; a tap on it opens the tag screen.
            item { TagChip(getString(R.string.bookshelf_tag_manage), false, config) {
                startActivity(Intent(requireContext(), BookshelfTagManageActivity::class.java))
            } }
        }
    }

    @Composable
    private fun TagChip(text: String, selected: Boolean, config: BookshelfListRenderConfig, onClick: () -> Unit) = Text(
        text,
        color = if (selected) config.palette.accent else config.palette.secondaryText,
        fontSize = 13.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) config.palette.accent.copy(alpha = 0.14f) else config.palette.borderColor.copy(alpha = 0.08f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 5.dp)
    )

    @Composable
    private fun BooksContent() = Column {
        TagBar()
        val filter = tagFilter
        // Filters by URL. A filter tag with no entry in tagBooks yields an empty list.
        val items = if (filter == null) composeItems else composeItems.filter { it.bookUrl in tagBooks[filter].orEmpty() }
        val margin = 6f
        // A layout of 2 or more makes a grid with that many columns; 0 and 1 show a list.
        if (bookshelfLayout >= 2) {
            LazyVerticalGrid(
                GridCells.Fixed(bookshelfLayout),
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(10.dp)
            ) {
                items(
                    items.size,
                    BookshelfGridKeyFn({ it: BookshelfItemUi -> it.key }, items),
                    BookshelfGridSpanFn({ _, _: BookshelfItemUi -> GridItemSpan(1) }, items),
                    BookshelfGridContentTypeFn({ it: BookshelfItemUi -> it.folderGroupId != null }, items),
                ) { BookshelfGridItemContent(items, margin, this@BooksFragment)(this, it) }
            }
        } else {
            val config = rememberBookshelfListRenderConfig()
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 6.dp)) {
                items(
                    items.size,
                    BookshelfListKeyFn({ it: BookshelfItemUi -> it.key }, items),
                    BookshelfListContentTypeFn({ it: BookshelfItemUi -> it.folderGroupId != null }, items),
                ) { BookshelfListItemContent(items, this@BooksFragment, config, margin)(this, it) }
            }
        }
    }

    companion object {
        /**
         * The group id travels in the arguments, so a recreated fragment keeps it.
         */
        fun newInstance(groupId: Long) = BooksFragment().apply { arguments = bundleOf("groupId" to groupId) }
    }
}
