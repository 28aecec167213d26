/*
 * Builds a map from each visible chapter's primaryStr() to its display title under the context's
 * replace rules, working on Dispatchers.Default. With no chapters or no title context, the map is
 * reset to empty.
 */
package io.legado.app.ui.book.toc

import androidx.compose.runtime.MutableState
import io.legado.app.data.entities.BookChapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadChapterTitleMap(
    visibleChaptersState: MutableState<List<BookChapter>>,
    titleContextState: MutableState<TocTitleContext?>,
    chapterTitleMapState: MutableState<Map<String, String>>,
) {
    val chapters = visibleChaptersState.value
    val context = titleContextState.value
    if (chapters.isEmpty() || context == null) {
        chapterTitleMapState.value = emptyMap()
        return
    }
    val displayTitles = withContext(Dispatchers.Default) {
        linkedMapOf<String, String>().apply {
            // The linked map keeps chapter order, and chapters sharing a primaryStr() keep only
            // the last title.
            chapters.forEach { chapter ->
                put(
                    chapter.primaryStr(),
                    chapter.getDisplayTitle(
                        context.replaceRules,
                        context.useReplace,
                        replaceBook = context.replaceBook
                    )
                )
            }
        }
    }
    chapterTitleMapState.value = displayTitles
}
