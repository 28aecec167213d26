/*
 * Lists the enabled book sources for a book and, when one is tapped, searches it and the sources
 * below it in order until one holds the book. The fragment loads the sources on IO into Compose
 * state, filters them by the typed query, and draws them through SourcePickerContent and
 * SourceRow. A tap calls changeSource, which runs a single coroutine that calls findBook for each
 * candidate, records a score and passes the first hit to the Callback before dismissing.
 * configDelay edits the pause taken between two attempts, and changeJob stops a second search from
 * starting while one runs.
 */
package io.legado.app.ui.book.manage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.lifecycleScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.BookSourcePart
import io.legado.app.help.config.AppConfig
import io.legado.app.help.config.SourceConfig
import io.legado.app.model.webBook.WebBook
import io.legado.app.ui.widget.compose.ComposeDialogFragment
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.AppDialogStyle
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.LegadoMiuixCard
import io.legado.app.ui.widget.compose.LegadoMiuixPalette
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.toMiuixPalette

/**
 * Change source: the enabled sources other than the book's own, best rated first
 * ([SourceConfig]). A pick searches that source for the book of the same name and author, and on
 * through the sources below it (waiting the change-source delay between two) until one has it
 * with a TOC; the host ([Callback], the parent fragment or the activity) then moves the book there.
 */
class SourcePickerDialog() : ComposeDialogFragment() {

    /**
     * The values go into the arguments Bundle instead of fields, because a recreated fragment is
     * built through the no-argument constructor and gets back only its arguments.
     */
    constructor(name: String, author: String, origin: String) : this() {
        arguments = Bundle().apply {
            putString("name", name)
            putString("author", author)
            putString("origin", origin)
        }
    }

    /**
     * The dialog looks for this on the parent fragment first and then on the activity; the TOC it
     * receives is never empty.
     */
    interface Callback {
        fun changeTo(source: BookSource, book: Book, toc: List<BookChapter>)
    }

    /**
     * Both are Compose state, so setting either one recomposes the content set in onCreateView.
     */
    private var query by mutableStateOf("")
    private var sources by mutableStateOf(emptyList<BookSourcePart>())
    /**
     * Holds the running search, so changeSource can ignore taps until it ends.
     */
    private var changeJob: Job? = null

    /**
     * This is recomputed on every read, and a blank query shows everything. The match ignores
     * case, so the query "ab" keeps a row shown as "xAbc".
     */
    private val shownSources
        get() = sources.filter { query.isBlank() || it.disPlayNameGroup.contains(query, true) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A null origin excludes nothing, since no source URL equals null.
        val origin = arguments?.getString("origin")
        // The list is empty until the database read finishes. The highest score comes first, so
        // the rows after a picked one are those rated lower.
        lifecycleScope.launch {
            sources = withContext(Dispatchers.IO) {
                appDb.bookSourceDao.allEnabledPart.filter { it.bookSourceUrl != origin }
                    .sortedByDescending { SourceConfig.getSourceScore(it.bookSourceUrl) }
            }
        }
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the lifecycle of the fragment's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LegadoComposeTheme {
                    // shownSources reads both state values, so this call recomposes whenever the
                    // query or the loaded list changes.
                    SourcePickerContent(query, { query = it }, shownSources, ::changeSource, ::configDelay) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    /**
     * The delay counts in seconds, because changeSource multiplies it by 1000. A reply changes it
     * only if the trimmed text is a non-negative Int: " 3 " stores 3, while "-1" or "abc" leaves
     * the setting as it was.
     */
    private fun configDelay() {
        requireContext().showComposeTextInputDialog(
            title = getString(R.string.change_source_delay),
            hint = getString(R.string.change_source_delay_hint),
            defaultValue = AppConfig.changeSourceDelay.toString(),
        ) { text ->
            text.trim().toIntOrNull()?.takeIf { it >= 0 }?.let { AppConfig.changeSourceDelay = it }
        }
    }

    private fun changeSource(picked: BookSourcePart) {
        // A job that has finished or been cancelled no longer blocks a new pick.
        if (changeJob?.isActive == true) return
        val name = arguments?.getString("name").orEmpty()
        val author = arguments?.getString("author").orEmpty()
        // Takes a snapshot at tap time, so typing during the search does not change the
        // candidates.
        val list = shownSources
        // The picked row and every row after it are kept: for [A, B, C, D], picking C gives [C,
        // D]. If indexOf returns -1, the coercion to 0 searches the whole list.
        val candidates = list.drop(list.indexOf(picked).coerceAtLeast(0))
        toastOnUi(R.string.change_source_searching)
        changeJob = lifecycleScope.launch {
            // Sources are tried one at a time, with the pause only before the second and later
            // ones. With a delay of 2 and three candidates, it waits 2 s before the second and
            // again before the third.
            candidates.forEachIndexed { i, part ->
                if (i > 0) delay(AppConfig.changeSourceDelay * 1000L)
                val found = withContext(Dispatchers.IO) {
                    // An exception from any step counts as a miss, so one failing source does not
                    // end the loop.
                    runCatching { findBook(part.bookSourceUrl, name, author) }.getOrNull()
                }
                // Each candidate tried gets a score for this name and author: -1 if missed, 1 if
                // found.
                SourceConfig.setBookScore(part.bookSourceUrl, name, author, if (found == null) -1 else 1)
                if (found != null) {
                    // If neither host implements Callback, the dialog still dismisses and the book
                    // stays where it is.
                    val callback = (parentFragment as? Callback) ?: (activity as? Callback)
                    callback?.changeTo(found.first, found.second, found.third)
                    dismissAllowingStateLoss()
                    // Leaves the coroutine, so the not-found toast shows only when every candidate
                    // missed, or when there were none.
                    return@launch
                }
            }
            toastOnUi(R.string.change_source_not_found)
        }
    }

    /** The book of the same name and author in the source, with its info and TOC; null when it has none. */
    private suspend fun findBook(sourceUrl: String, name: String, author: String): Triple<BookSource, Book, List<BookChapter>>? {
        // A URL that is no longer in the database counts as not found.
        val source = appDb.bookSourceDao.getBookSource(sourceUrl) ?: return null
        // The search is by name only. The first result with the exact name is taken, and its
        // author must match too unless the given author is blank.
        val sb = WebBook.searchBookAwait(source, name)
            .firstOrNull { it.name == name && (author.isBlank() || it.author == author) } ?: return null
        // Copies the search result's fields into a fresh Book for the source's info and TOC
        // requests.
        val book = Book(
            bookUrl = sb.bookUrl,
            tocUrl = sb.tocUrl,
            origin = sb.origin,
            originName = sb.originName,
            name = sb.name,
            author = sb.author,
            kind = sb.kind,
            coverUrl = sb.coverUrl,
            intro = sb.intro,
            latestChapterTitle = sb.latestChapterTitle,
            type = sb.type,
        )
        // The return value is unused; the caller gets this same book object.
        WebBook.getBookInfoAwait(source, book)
        // A source that gives back no chapters counts as a miss, so the loop moves on to the next
        // one.
        val toc = WebBook.getChapterListAwait(source, book).takeIf { it.isNotEmpty() } ?: return null
        return Triple(source, book, toc)
    }
}

/**
 * Holds no state of its own: the query, the list and every action come from the fragment.
 */
@Composable
private fun SourcePickerContent(
    query: String,
    onQueryChange: (String) -> Unit,
    sources: List<BookSourcePart>,
    onPickSource: (BookSourcePart) -> Unit,
    onConfigDelay: () -> Unit,
    onCancel: () -> Unit,
) {
    val appDialog = rememberAppDialogStyle()
    val miuixPalette = appDialog.toMiuixPalette()
    // The frame does not scroll, because the list below scrolls inside its own fixed height.
    AppDialogFrame(
        title = "选择书源",
        scrollable = false,
        actions = {
            LegadoMiuixActionButton(
                text = stringResource(R.string.change_source_delay),
                palette = miuixPalette,
                onClick = onConfigDelay,
                cornerRadius = appDialog.actionRadius,
            )
            LegadoMiuixActionButton(
                text = stringResource(R.string.cancel),
                palette = miuixPalette,
                onClick = onCancel,
                cornerRadius = appDialog.actionRadius,
            )
        },
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            OutlinedTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("搜索") },
                textStyle = LocalTextStyle.current.copy(
                    color = appDialog.primaryText,
                    fontFamily = appDialog.bodyFontFamily,
                ),
                shape = RoundedCornerShape(appDialog.actionRadius),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = appDialog.primaryText,
                    unfocusedTextColor = appDialog.primaryText,
                    focusedContainerColor = appDialog.fieldSurface,
                    unfocusedContainerColor = appDialog.fieldSurface,
                    focusedBorderColor = Color.Transparent,
                    unfocusedBorderColor = Color.Transparent,
                    cursorColor = appDialog.accent,
                    focusedLabelColor = appDialog.accent,
                    unfocusedLabelColor = appDialog.secondaryText,
                ),
            )
            Spacer(modifier = Modifier.height(8.dp))
            LazyColumn(
                modifier = Modifier.fillMaxWidth().height(420.dp),
            ) {
                // Each key is the source URL, so rows keep their identity as the filter changes.
                // LazyColumn needs keys to be unique, so each URL must appear only once in the
                // list.
                items(sources.size, key = { sources[it].bookSourceUrl }) { index ->
                    val source = sources[index]
                    SourceRow(source.disPlayNameGroup, { onPickSource(source) }, appDialog)
                    Spacer(modifier = Modifier.height(1.dp))
                }
            }
        }
    }
}

/**
 * Clipping before clickable keeps the press feedback inside the rounded corners.
 */
@Composable
private fun SourceRow(
    displayText: String,
    onClick: () -> Unit,
    style: AppDialogStyle,
) {
    LegadoMiuixCard(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(style.actionRadius))
            .clickable(onClick = onClick),
        containerColor = style.fieldSurface,
        contentColor = style.primaryText,
        shape = style.actionRadius,
        padding = PaddingValues(horizontal = 14.dp, vertical = 12.dp),
    ) {
        Text(
            text = displayText,
            color = style.primaryText,
            fontSize = 14.sp,
            fontFamily = style.bodyFontFamily,
        )
    }
}
