/*
 * Runs the book search screen. A query submitted in the search view, or the "key" extra replayed
 * through setQuery with submit, goes to SearchViewModel.search, which fills its results and
 * searching flows. The searching flow drives the progress bar and decides what the start/stop
 * button does, and the Compose grid redraws from the results flow. Each result is a group of the
 * same book from several sources: its first entry is bound into an inflated XML card, and the
 * group's size becomes the source count.
 */
package io.legado.app.ui.book.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import android.view.LayoutInflater
import android.widget.TextView
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.viewinterop.AndroidView
import io.legado.app.data.entities.SearchBook
import io.legado.app.databinding.ItemSearchWaterfallBinding
import io.legado.app.ui.widget.image.CoverImageView
import io.legado.app.utils.dpToPx
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.legado.app.ui.book.SearchBookOpenHelper
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.databinding.ActivityBookSearchBinding
import kotlinx.coroutines.launch

/**
 * The book search: the key typed (or handed over as "key") is searched in every enabled source, the
 * results shown as waterfall cards;
 * the button starts or stops the search.
 */
class SearchActivity : AppCompatActivity() {

    val binding by lazy { ActivityBookSearchBinding.inflate(layoutInflater) }
    private val viewModel by viewModels<SearchViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.searchView.queryHint = getString(R.string.search_book_key)
        // Keeps the field expanded, so it can be typed into without first tapping a search icon.
        binding.searchView.setIconifiedByDefault(false)
        binding.searchView.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Focus leaves the field before searching. A null query becomes an empty string,
                // and search then stops any running search and returns without starting a new one.
                binding.searchView.clearFocus()
                viewModel.search(query.orEmpty())
                return true
            }

            // Returning false leaves typing to the default handling: only a submit or the button
            // starts a search.
            override fun onQueryTextChange(newText: String?) = false
        })
        binding.fbStartStop.setOnClickListener {
            // Reads the current searching value: a running search is stopped, otherwise the
            // field's text is searched. A blank field only stops.
            if (viewModel.searching.value) viewModel.stop() else viewModel.search(binding.searchView.query.toString())
        }
        lifecycleScope.launch {
            // Collects for as long as the activity's lifecycle scope lives, so each change of
            // searching turns the progress bar's loading on or off.
            viewModel.searching.collect { binding.refreshProgressBar.isAutoLoading = it }
        }
        binding.composeResults.setContent {
            val results by viewModel.results.collectAsState()
            val searching by viewModel.searching.collectAsState()
            // The empty note shows only when nothing was found, no search is running and the field
            // holds text, so an untouched screen stays blank.
            if (results.isEmpty() && !searching && binding.searchView.query.isNotEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.search_empty))
                }
            }
            LazyVerticalStaggeredGrid(StaggeredGridCells.Fixed(2)) {
                // Each row is keyed by the URL of its group's first book, which is also the book
                // the card shows.
                items(results, key = { it[0].bookUrl }) { books ->
                    val origins = stringResource(R.string.origin_count, books.size)
                    // The factory inflates a card once per item. update binds it again from the
                    // group, so bind has to reset everything it sets on the view.
                    AndroidView(
                        factory = { ItemSearchWaterfallBinding.inflate(LayoutInflater.from(it)).root },
                        modifier = Modifier.clipToBounds(),
                        update = { bind(ItemSearchWaterfallBinding.bind(it), books[0], origins) },
                    )
                }
            }
        }
        // Submitting through setQuery runs onQueryTextSubmit, so a handed-over key is searched at
        // once. Null or blank keys leave the screen empty.
        intent.getStringExtra("key")?.takeIf { it.isNotBlank() }?.let {
            binding.searchView.setQuery(it, true)
        }
    }

    /** One result as a waterfall card: cover, name, author with the source count, kinds, latest chapter, intro. */
    private fun bind(item: ItemSearchWaterfallBinding, book: SearchBook, origins: String) = item.run {
        // A tap opens the card's shown book, the first of its group.
        root.setOnClickListener { SearchBookOpenHelper.open(this@SearchActivity, book, false) }
        ivCover.load(book.coverUrl, book.name, book.author, book.origin, CoverImageView.CoverStyle.GRID, null, lifecycle, true, true, true)
        tvName.text = book.name
        tvAuthor.text = "${book.author} · $origins"
        // The same card view can be bound again, and without this the kind labels of earlier
        // bindings would pile up.
        llKind.removeAllViews()
        // Both commas and spaces split kinds, and empty pieces are dropped. For example, "a, b"
        // splits into "a", "" and "b", which leaves the labels "a" and "b".
        book.kind?.split(",", " ")?.filter { it.isNotBlank() }?.forEach { kind ->
            llKind.addView(TextView(this@SearchActivity).apply {
                text = kind
                textSize = 11f
                setPadding(0, 0, 8.dpToPx(), 0)
            })
        }
        // A null latest chapter or intro shows as empty text, which also clears what an earlier
        // binding set.
        tvLasted.text = book.latestChapterTitle.orEmpty()
        tvIntroduce.text = book.intro.orEmpty()
    }

    companion object {
        fun start(context: Context, key: String? = null) {
            // A null key still goes in as an extra. getStringExtra then returns null, and no
            // search starts.
            context.startActivity(Intent(context, SearchActivity::class.java).putExtra("key", key))
        }
    }
}
