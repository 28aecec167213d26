package io.legado.app.ui.book.character

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookCharacter
import io.legado.app.data.entities.BookCharacterRelation
import io.legado.app.help.character.BookCharacterIdentityMigrator
import io.legado.app.ui.book.character.compose.CharacterManageScreen
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The characters of the book "bookUrl" and their relations; add, open, edit and delete them. */
class BookCharacterManageActivity : AppCompatActivity() {

    private val bookUrl by lazy { intent.getStringExtra("bookUrl").orEmpty() }
    private var bookKey = ""
    private var characters by mutableStateOf(emptyList<BookCharacter>())
    private var relations by mutableStateOf(emptyList<BookCharacterRelation>())
    private val editLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { load() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LegadoComposeTheme {
                CharacterManageScreen(
                    characters, relations, onBack = ::finish,
                    onAdd = { editLauncher.launch(BookCharacterEditActivity.startIntent(this, bookUrl, bookKey)) },
                    onOpen = { showComposeTextInputDialog(it.name, defaultValue = profile(it), readOnly = true) {} },
                    onEdit = { editLauncher.launch(BookCharacterEditActivity.startIntent(this, bookUrl, bookKey, it.id)) },
                    onDelete = { c ->
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) { appDb.bookCharacterDao.deleteCharacter(c.id) }
                            load()
                        }
                    },
                )
            }
        }
        load()
    }

    private fun profile(c: BookCharacter) = listOf(
        c.gender, c.identity, c.skills, c.attributes, c.appearance, c.personality, c.biography,
    ).filter { it.isNotBlank() }.joinToString("\n")

    private fun load() {
        lifecycleScope.launch {
            val (key, list, links) = withContext(Dispatchers.IO) {
                val key = bookKey.ifEmpty { BookCharacterIdentityMigrator.migrate(appDb.bookDao.getBook(bookUrl)) }
                Triple(key, appDb.bookCharacterDao.characters(key), appDb.bookCharacterDao.relations(key))
            }
            bookKey = key
            characters = list
            relations = links
        }
    }
}
