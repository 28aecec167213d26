/*
 * Lets the user create, copy, toggle, export, import and delete world books and their entries
 * through a Compose screen. The book list is held in Compose state. Every change goes through
 * save, which replaces that list and writes the whole list to disk in one step, and the screen
 * redraws from the new value. All edits build new copies of books and entries rather than changing
 * existing ones.
 */
package io.legado.app.ui.main.ai

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.JsonParser
import io.legado.app.databinding.ActivityAiWorldBookManageBinding
import io.legado.app.ui.main.ai.compose.AiWorldBookManageActions
import io.legado.app.ui.main.ai.compose.AiWorldBookManageScreen
import io.legado.app.ui.main.ai.compose.aiComposeStyle
import io.legado.app.utils.GSON
import io.legado.app.utils.share
import io.legado.app.utils.toastOnUi
import java.util.UUID

/** Manages the world books whose entries the chat brings into its context. */
class AiWorldBookManageActivity : AppCompatActivity() {

    private val binding by lazy { ActivityAiWorldBookManageBinding.inflate(layoutInflater) }
    /**
     * Read from storage once, when the activity is created. Assigning a new list redraws the
     * screen.
     */
    private var books by mutableStateOf(AiWorldBookConfig.all())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Saving a book turns a blank or non-numeric maximum into 5 and raises negatives to 0, so
        // "-3" becomes 0. An id not yet in the list adds a new book. A copy gets fresh ids for the
        // book and for each entry, so it never collides with its source.
        val actions = AiWorldBookManageActions(
            onSaveBook = { state ->
                val max = state.maxEntries.trim().toIntOrNull()?.coerceAtLeast(0) ?: 5
                val old = books.firstOrNull { it.id == state.id }
                val book = (old ?: AiWorldBookConfig()).copy(name = state.name.trim(), description = state.description.trim(), maxEntries = max)
                save(if (old == null) books + book else books.map { if (it.id == book.id) book else it })
            },
            onCopyBook = { book ->
                val copy = book.copy(id = UUID.randomUUID().toString(), name = book.name + "（副本）",
                    entries = book.entries.map { it.copy(id = UUID.randomUUID().toString()) })
                save(books + copy)
            },
            onDeleteBook = { book -> save(books.filter { it.id != book.id }) },
            onExportBook = { book -> share(GSON.toJson(book), book.name) },
            onToggleBook = { book -> update(book.copy(enabled = !book.enabled)) },
            onSaveEntry = { book, entry ->
                val entries = if (book.entries.any { it.id == entry.id }) book.entries.map { if (it.id == entry.id) entry else it }
                else book.entries + entry
                update(book.copy(entries = entries))
            },
            onDeleteEntry = { book, entry -> update(book.copy(entries = book.entries.filter { it.id != entry.id })) },
            onToggleEntry = { book, entry ->
                update(book.copy(entries = book.entries.map { if (it.id == entry.id) it.copy(enabled = !it.enabled) else it }))
            },
            onImport = { payload ->
                runCatching {
                    // The pasted text may hold one book object or an array of them.
                    val json = JsonParser.parseString(payload.raw)
                    // entries.orEmpty() covers JSON that sets entries to null, which Gson stores
                    // despite the non-null type. Any parse error shows the failure toast and
                    // leaves the list unchanged.
                    val list = if (json.isJsonArray) json.asJsonArray.map { GSON.fromJson(it, AiWorldBookConfig::class.java) }
                    else listOf(GSON.fromJson(json, AiWorldBookConfig::class.java))
                    // imported books are new books, whatever ids they carried
                    list.map { b -> b.copy(id = UUID.randomUUID().toString(), entries = b.entries.orEmpty()) }
                }.onSuccess { save(books + it) }.onFailure { toastOnUi("导入失败：${it.message}") }
            },
        )
        // The screen reads books directly, so it recomposes whenever save assigns a new list.
        binding.composeRoot.setContent { AiWorldBookManageScreen(books, aiComposeStyle(this), actions) }
    }

    /**
     * Replaces the book with the same id. An id that is not in the list changes nothing, but the
     * file is still rewritten.
     */
    private fun update(book: AiWorldBookConfig) = save(books.map { if (it.id == book.id) book else it })

    private fun save(list: List<AiWorldBookConfig>) {
        books = list
        AiWorldBookConfig.saveAll(list)
    }
}
