/*
 * Runs the shelf's tag screen and the two tag dialogs that the shelf opens. The activity keeps the
 * groups as Compose state. reload() fills them on the IO dispatcher, putting an "all" entry with
 * id -1 in front of the shown groups, and builds each entry with BookshelfTags.group, which reads
 * the books and counts their tags. Every change (adding, managing, deleting or hiding a tag)
 * writes through BookshelfTags and then calls reload(), so the screen redraws from stored data
 * rather than by patching its state. Both dialogs keep the user's ticks in remembered state; on OK
 * they dismiss first and then write in the scope they were given.
 */
package io.legado.app.ui.main.bookshelf

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookGroup
import io.legado.app.databinding.ActivityBookshelfTagManageBinding
import io.legado.app.help.book.BookTagHelper
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.AppDialogSize
import io.legado.app.ui.widget.compose.AppManagementPalette
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.ui.widget.compose.showComposeDialog
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.ui.widget.compose.toMiuixPalette
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The shelf's tags, group by group: each tag with how many books carry it, whether the shelf's tag
 * bar shows it, its books to manage and a delete; and new tags, given to the books picked.
 */
class BookshelfTagManageActivity : AppCompatActivity() {

    private val binding by lazy { ActivityBookshelfTagManageBinding.inflate(layoutInflater) }
    /**
     * Empty until the first reload() finishes. While it is empty, group is null and every tag
     * action returns early.
     */
    private var groups by mutableStateOf(emptyList<BookshelfTagGroupUi>())
    /**
     * -1 matches the "all" entry that reload() puts first, so that entry is selected at start. A
     * chip tap stores that chip's group id here.
     */
    private var selectedGroupId by mutableLongStateOf(-1L)
    /**
     * Falls back to the first group when the stored id is not among the groups, for example after
     * that group is removed. It is null only while groups is empty.
     */
    private val group get() = groups.firstOrNull { it.groupId == selectedGroupId } ?: groups.firstOrNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The content is set before reload() runs, so the screen first shows the empty state.
        // Because groups is snapshot state, the composition redraws when reload() replaces it.
        binding.composeRoot.setContent { LegadoComposeTheme { TagManageScreen() } }
        reload()
    }

    /**
     * Each call launches its own coroutine, and the last one to finish decides what groups holds.
     * first() takes a single snapshot of the shown groups and does not keep following the flow.
     */
    private fun reload() = lifecycleScope.launch {
        groups = withContext(Dispatchers.IO) {
            (listOf(BookGroup(-1L, getString(R.string.all))) + appDb.bookGroupDao.flowShow().first())
                .map { BookshelfTags.group(it.groupId, it.groupName) }
        }
    }

    /**
     * A blank or whitespace-only name is dropped. A new tag is stored only on books, so it shows
     * after reload only if at least one book is ticked for it in the assignment dialog.
     */
    private fun addTag() = showComposeTextInputDialog(getString(R.string.bookshelf_tag_add), getString(R.string.bookshelf_tag_name)) {
        it.trim().takeIf(String::isNotEmpty)?.let(::manageBooks)
    }

    private fun manageBooks(tag: String) {
        val group = group ?: return
        // Only the selected group's books are listed and changed. reload is passed on so that the
        // screen refreshes after the dialog saves.
        showBookTagAssignmentDialog(lifecycleScope, group, tag, ::reload)
    }

    /**
     * Assigning the tag to an empty set takes it from every book of the selected group. Books
     * outside that group keep it, so the tag can still show under "all".
     */
    private fun deleteTag(tag: String) {
        val books = group?.books ?: return
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { BookshelfTags.assign(books, tag, emptySet()) }
            reload()
        }
    }

    private fun setTagVisible(tag: String, visible: Boolean) {
        // Visibility is stored per group id, so hiding a tag under one group leaves it shown under
        // the others. The reload then makes the switch show the stored value.
        BookshelfTags.setVisible(group?.groupId ?: return, tag, visible)
        reload()
    }

    @Composable
    private fun TagManageScreen() {
        val palette = rememberAppManagementPalette()
        // Read once per composition, so the tag list and the highlighted chip come from the same
        // group.
        val group = group
        val tags = group?.tags.orEmpty()
        Column(Modifier.fillMaxSize().background(Color(palette.settings.row)).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    getString(R.string.bookshelf_tag_manage), color = palette.settings.primaryText, fontSize = 20.sp,
                    fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                )
                LegadoMiuixActionButton(getString(R.string.bookshelf_tag_add), palette.miuix, ::addTag, primary = true)
            }
            LazyRow(
                Modifier.padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(groups.size, GroupSelectorItemKey({ (it as BookshelfTagGroupUi).groupId }, groups)) {
                    // The highlighted chip is the resolved group, not selectedGroupId. When the
                    // stored id matches no group, the first chip lights up, matching the fallback
                    // in group.
                    GroupSelectorItemContent(groups, group?.groupId ?: -1L, { selectedGroupId = it.groupId }, palette)(this, it)
                }
            }
            // When there are no tags, only this note shows; the list below then has no items.
            if (tags.isEmpty()) Text(getString(R.string.bookshelf_tag_empty), color = palette.settings.secondaryText)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(tags.size, TagGroupKeyFunction({ it.name }, tags), TagGroupContentTypeFunction(NullContentType, tags)) {
                    // Member references are passed in, so each card's actions run against
                    // whichever group is selected when they fire.
                    TagGroupItemContent(tags, palette, ::setTagVisible, ::manageBooks, ::deleteTag)(this, it)
                }
            }
        }
    }
}

/** A tag: its name and book count, the switch that shows it in the tag bar, and its actions. */
@Composable
fun TagCard(
    tag: BookshelfTagItemUi,
    palette: AppManagementPalette,
    onVisibleChange: (Boolean) -> Unit,
    onManageBooks: () -> Unit,
    onDeleteTag: () -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(palette.miuix.panelRadius ?: 12.dp),
        color = palette.settings.primaryText.copy(alpha = 0.05f),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(tag.name, color = palette.settings.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text("${tag.assignedCount} 本", color = palette.settings.secondaryText, fontSize = 12.sp)
                }
                // The switch shows the value read at the last reload. It moves only after
                // onVisibleChange leads to a new reload.
                Switch(tag.visible, onVisibleChange)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LegadoMiuixActionButton("管理书籍", palette.miuix, onManageBooks)
                LegadoMiuixActionButton("删除", palette.miuix, onDeleteTag)
            }
        }
    }
}

/** Picks the books of [group] that carry [tag]; saving gives it to them and takes it from the others. */
internal fun Context.showBookTagAssignmentDialog(
    scope: LifecycleCoroutineScope,
    group: BookshelfTagGroupUi,
    tag: String,
    onSaved: () -> Unit,
) = showComposeDialog(AppDialogSize.Management) { dismiss ->
    val palette = rememberAppDialogStyle().toMiuixPalette()
    // The starting ticks are the URLs of the group's books whose parsed tags already contain tag.
    // For a new tag this set is empty. remember keeps the user's changes across recompositions.
    val selected = remember {
        mutableStateOf(group.books.filter { tag in BookTagHelper.parse(it.customTag) }.map { it.bookUrl }.toSet())
    }
    AppDialogFrame(
        title = tag,
        scrollable = false,
        actions = {
            LegadoMiuixActionButton(getString(R.string.cancel), palette, dismiss)
            LegadoMiuixActionButton(getString(R.string.ok), palette, {
                dismiss()
                scope.launch {
                    // The write uses group.books as captured when the dialog opened, so it touches
                    // only those books. Example: books A, B, C where A and B carry "x", and the
                    // user unticks B and ticks C, giving {A, C}. A needs no write because x + x is
                    // [x, x], whose distinct() equals [x]. B loses x and C gains it.
                    withContext(Dispatchers.IO) { BookshelfTags.assign(group.books, tag, selected.value) }
                    onSaved()
                }
            }, primary = true)
        }
    ) {
        LazyColumn(Modifier.heightIn(max = 360.dp), contentPadding = PaddingValues(vertical = 4.dp)) {
            items(group.books.size, BookTagAssignmentDialogItemKey({ (it as io.legado.app.data.dao.BookTagInfo).bookUrl }, group.books)) {
                BookTagAssignmentDialogItemContent(group.books, palette, selected)(this, it)
            }
        }
    }
}

/** Picks the tags of one book among the shelf's tags. */
fun Context.showBookTagAddDialog(scope: LifecycleCoroutineScope, bookUrl: String, onSaved: () -> Unit) = scope.launch {
    // allTags holds every tag of group -1 in order of first use, whether hidden or shown. bookTags
    // holds this book's own parsed tags, which become the starting ticks.
    val (allTags, bookTags) = withContext(Dispatchers.IO) {
        BookshelfTags.group(-1L, "").tags.map { it.name } to
            BookTagHelper.parse(appDb.bookDao.getBook(bookUrl)?.customTag).toSet()
    }
    showComposeDialog { dismiss ->
        val palette = rememberAppDialogStyle().toMiuixPalette()
        val selected = remember { mutableStateOf(bookTags) }
        AppDialogFrame(
            title = getString(R.string.bookshelf_tag_of_book),
            scrollable = false,
            actions = {
                LegadoMiuixActionButton(getString(R.string.cancel), palette, dismiss)
                LegadoMiuixActionButton(getString(R.string.ok), palette, {
                    dismiss()
                    scope.launch {
                        // Filtering allTags by the ticks writes the tags in shelf-wide first-use
                        // order, not in the book's own order.
                        withContext(Dispatchers.IO) { BookshelfTags.setTags(bookUrl, allTags.filter { it in selected.value }) }
                        onSaved()
                    }
                }, primary = true)
            }
        ) {
            // Shown when no book on the shelf carries any tag; the list below is then empty.
            if (allTags.isEmpty()) Text(getString(R.string.bookshelf_tag_empty), color = palette.secondaryText)
            LazyColumn(Modifier.heightIn(max = 360.dp)) {
                items(allTags.size, BookTagAddDialogItemKey({ it }, allTags)) {
                    BookTagAddDialogItemContent(allTags, palette, selected)(this, it)
                }
            }
        }
    }
}
