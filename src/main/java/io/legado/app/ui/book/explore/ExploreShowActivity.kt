/*
 * Shows the books found at one discovery URL of a source as a paged list. onCreate reads the
 * source URL, discovery URL and title from the extras that intent() builds, and puts a Compose
 * list into the view. It then hands both URLs to the view model, which loads page one. The list
 * draws the view model's books, with a footer that shows its state. Each time the footer is
 * composed with state MORE, it asks for the next page. Tapping a row opens that book through
 * SearchBookOpenHelper.
 */
package io.legado.app.ui.book.explore

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.databinding.ActivityExploreShowBinding
import io.legado.app.ui.book.SearchBookOpenHelper
import io.legado.app.ui.book.search.SearchBookRow
import kotlinx.coroutines.launch

/**
 * The books of one discovery URL of a source, a page at a time: reaching the end of the list
 * loads the next page, until a page brings nothing new.
 */
class ExploreShowActivity : AppCompatActivity() {

    val binding by lazy { ActivityExploreShowBinding.inflate(layoutInflater) }
    private val viewModel by viewModels<ExploreShowViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The title comes from the "exploreName" extra and may be null when the caller gave none.
        binding.titleBar.toolbar.title = intent.getStringExtra("exploreName")
        binding.composeList.setContent {
            val books by viewModel.books.collectAsState()
            val state by viewModel.state.collectAsState()
            LazyColumn {
                // LazyColumn keys must be unique, so each bookUrl may appear only once in books.
                items(books, key = { it.bookUrl }) { book ->
                    SearchBookRow(book, "") {
                        // Opening is a suspending call, so it runs in the activity's lifecycle
                        // scope. Whether the result counts as a video is asked with the book and a
                        // null second argument.
                        lifecycleScope.launch { SearchBookOpenHelper.open(this@ExploreShowActivity, book, SearchBookOpenHelper.isVideoResult(book, null)) }
                    }
                }
                // The footer is the list's last item, so it is composed only once the user scrolls
                // near the end. That is what turns reaching the end into a page load.
                item {
                    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                        Text(
                            when (state) {
                                ExploreShowViewModel.State.LOADING -> stringResource(R.string.loading)
                                ExploreShowViewModel.State.END -> stringResource(R.string.no_more)
                                // On ERROR the footer shows the view model's last error message,
                                // or an empty line if the error had none.
                                ExploreShowViewModel.State.ERROR -> viewModel.error.orEmpty()
                                else -> stringResource(R.string.load_more)
                            }
                        )
                    }
                    // The effect restarts whenever the book count or the state changes. Example:
                    // page one brings 20 books and the state turns MORE. If the footer is already
                    // on screen, page two is requested at once; otherwise it is requested when the
                    // footer is scrolled into view.
                    LaunchedEffect(books.size, state) {
                        if (state == ExploreShowViewModel.State.MORE) viewModel.explore()
                    }
                }
            }
        }
        // init does nothing once the view model holds a source, so a recreated activity sharing
        // the same view model does not load page one again.
        viewModel.init(
            intent.getStringExtra("sourceUrl").orEmpty(),
            intent.getStringExtra("exploreUrl").orEmpty(),
        )
    }

    companion object {
        /**
         * Builds the intent that onCreate expects; the three extra names here must match the ones
         * it reads.
         */
        fun intent(context: Context, sourceUrl: String, title: String?, url: String): Intent =
            Intent(context, ExploreShowActivity::class.java)
                .putExtra("sourceUrl", sourceUrl)
                .putExtra("exploreName", title)
                .putExtra("exploreUrl", url)
    }
}
