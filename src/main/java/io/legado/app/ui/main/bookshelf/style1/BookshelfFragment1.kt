/*
 * Hosts style 1 of the shelf: a ViewPager with one BooksFragment per group. The first page is
 * always a synthetic "all" group with id -1, and the rest follow the database's shown groups as
 * they change. Pages report their sizes back through onBooksChanged or onShelfDisplaysChanged.
 * upTitle then writes "group · count" for the page in view, or only the group's name until that
 * page has reported. The binding exists only between onCreateView and onDestroyView, and upTitle
 * returns early without it.
 */
package io.legado.app.ui.main.bookshelf.style1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.dao.BookShelfDisplay
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookGroup
import io.legado.app.databinding.FragmentBookshelf1Binding
import io.legado.app.ui.main.bookshelf.style1.books.BooksFragment
import kotlinx.coroutines.launch

/**
 * Bookshelf style 1: one page of books per shelf group ("all" first), swiped in a pager; the top
 * bar names the current group and how many books it holds.
 */
class BookshelfFragment1 : Fragment() {

    private var _binding: FragmentBookshelf1Binding? = null
    private val binding get() = _binding!!
    private var groups: List<BookGroup> = emptyList()
    /**
     * Counts are keyed by group id and kept for the fragment's whole life, so a count shows again
     * when its page is recreated.
     */
    private val bookCounts = mutableMapOf<Long, Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentBookshelf1Binding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        groups = listOf(BookGroup(-1L, getString(R.string.all)))
        binding.topBar.setSearchHint(getString(R.string.search_book_key))
        LiveEventBus.get<Boolean>("topBarChanged").observe(viewLifecycleOwner) { binding.topBar.upStyle() }
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page in view reaches resumed, so
        // page work done in onResume runs for that page alone.
        binding.viewPagerBookshelf.adapter = object : FragmentStatePagerAdapter(
            childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount() = groups.size
            override fun getItem(position: Int) = BooksFragment.newInstance(groups[position].groupId)
            // A kept page moves to its group's new index, or gets POSITION_NONE when its group is
            // gone. notifyDataSetChanged then removes that page instead of leaving it in place.
            override fun getItemPosition(item: Any): Int {
                val index = groups.indexOfFirst { it.groupId == (item as BooksFragment).groupId }
                return if (index < 0) PagerAdapter.POSITION_NONE else index
            }
        }
        binding.viewPagerBookshelf.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = upTitle()
        })
        upTitle()
        viewLifecycleOwner.lifecycleScope.launch {
            appDb.bookGroupDao.flowShow().collect {
                // groups.first() is the "all" entry set above, so it stays in front after every
                // emission.
                groups = listOf(groups.first()) + it
                binding.viewPagerBookshelf.adapter?.notifyDataSetChanged()
                upTitle()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets upTitle detect that the view is gone.
        _binding = null
    }

    fun onBooksChanged(groupId: Long, books: List<Book>) {
        bookCounts[groupId] = books.size
        upTitle()
    }

    fun onShelfDisplaysChanged(groupId: Long, displays: List<BookShelfDisplay>) {
        bookCounts[groupId] = displays.size
        upTitle()
    }

    /** "group · N" for the page shown. */
    private fun upTitle() {
        val binding = _binding ?: return
        val group = groups.getOrNull(binding.viewPagerBookshelf.currentItem) ?: return
        binding.topBar.setTitle(
            bookCounts[group.groupId]?.let { "${group.groupName} · $it" } ?: group.groupName
        )
    }
}
