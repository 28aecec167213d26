package io.legado.app.ui.main.bookshelf.style1.books

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.PaddingValues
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

    val groupId: Long get() = arguments?.getLong("groupId", -1L) ?: -1L
    val bookshelfLayout = AppConfig.bookshelfLayout
    val composeListItemStyle = AppConfig.bookshelfListStyle
    val composeListIntroLines = AppConfig.bookshelfIntroLines
    val enableRefresh = true
    var itemCount = 0
    var totalRows = 0
    var shelfDisplays: List<BookShelfDisplay> = emptyList()
    private var composeState by mutableStateOf<List<BookshelfItemUi>>(emptyList())
    val composeItems get() = composeState
    private var _binding: FragmentBooksBinding? = null
    val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentBooksBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.rvBookshelf.isGone = true
        binding.refreshLayout.isEnabled = false
        binding.refreshLayout.setOnRefreshListener {
            updateComposeItems(shelfDisplays)
            binding.refreshLayout.isRefreshing = false
        }
        binding.composeBookshelf.setContent { BooksContent() }
        val snapshotKey = currentComposeSnapshotKey()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { restoreComposeSnapshot(snapshotKey) }
        viewLifecycleOwner.lifecycleScope.launch { collectBooks(snapshotKey) }
        viewLifecycleOwner.lifecycleScope.launch { startLastUpdateTimeLoop(this) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun inGroup(bookGroup: Long) = groupId < 0 || bookGroup and groupId != 0L

    /**
     * Name and author sorts compare whole books; the time and order sorts need only the shelf
     * columns.
     */
    private suspend fun collectBooks(snapshotKey: String) {
        val sort = withContext(Dispatchers.IO) { AppConfig.getBookSortByGroupId(groupId) }
        if (sort == 2 || sort == 5) {
            appDb.bookDao.flowAll().map { all ->
                val books = all.filter { inGroup(it.group) }
                books to books.sortedWith(if (sort == 2) BookNameCompare else BookAuthorCompare)
            }.catch { logBooksError(it) }.flowOn(Dispatchers.IO).collect { emitBooks(it) }
        } else {
            val comparator: Comparator<BookShelfDisplay> = when (sort) {
                1 -> ShelfDisplayLatestChapterComparator<Any>()
                3 -> ShelfDisplayOrderComparator<Any>()
                4 -> ShelfDisplayMaxTimeComparator<Any>()
                else -> ShelfDisplayDurChapterComparator<Any>()
            }
            appDb.bookDao.flowShelfDisplay().map { all ->
                val groupDisplays = all.filter { inGroup(it.group) }
                val displays = groupDisplays.sortedWith(comparator)
                Triple(groupDisplays, displays, buildBookshelfItems(emptyList(), displays, false, groupId, isUpdateRef()))
            }.catch { logShelfDisplayError(it) }.flowOn(Dispatchers.IO).collect { emitShelfDisplays(it, snapshotKey) }
        }
    }

    /** Rebuilds the items, so that the "updated" labels follow the clock. */
    fun updateComposeItems(displays: List<BookShelfDisplay>) {
        shelfDisplays = displays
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

    fun currentComposeSnapshotKey(): String = "books_${groupId}_$bookshelfLayout"

    fun applyComposeSnapshot(snapshotKey: String, items: List<BookshelfItemUi>) {
        if (snapshotKey != currentComposeSnapshotKey()) return
        setComposeItems(items)
        binding.tvEmptyMsg.isGone = items.isNotEmpty()
    }

    /** A book updates while the pull-to-refresh runs and the book can be updated. */
    fun isUpdate(bookUrl: String): Boolean =
        _binding?.refreshLayout?.isRefreshing == true && shelfDisplays.any { it.bookUrl == bookUrl && it.canUpdate }

    /** A tap opens the book's info screen, which joins here when it lands (a later issue). */
    fun onComposeItemClick(item: BookshelfItemUi) {
    }

    /** A long press opens the book's info screen too, as the tap does. */
    fun onComposeItemLongClick(item: BookshelfItemUi) = onComposeItemClick(item)

    @Composable
    private fun BooksContent() {
        val items = composeItems
        val margin = 6f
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
        fun newInstance(groupId: Long) = BooksFragment().apply { arguments = bundleOf("groupId" to groupId) }
    }
}
