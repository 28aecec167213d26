package io.legado.app.ui.book.character

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.entities.BookCharacter
import io.legado.app.help.character.BookCharacterProfileMeta
import io.legado.app.ui.book.character.compose.ROLE_LEVEL_NAMES
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits a character of a book (extra "characterId"), or a new one (none) of the book "bookUrl"
 * under the character key "bookKey" when given. Save refuses a name another character of the book
 * has; a saved character closes the screen with RESULT_OK.
 */
class BookCharacterEditActivity : AppCompatActivity() {

    /** The fields as edited; age is kept apart from the other attributes. */
    data class Draft(
        val name: String = "",
        val avatar: String = "",
        val gender: String = "",
        val identity: String = "",
        val skills: String = "",
        val age: String = "",
        val attributes: String = "",
        val appearance: String = "",
        val personality: String = "",
        val biography: String = "",
        val speechRouteJson: String = "",
        val roleLevel: Int = 0,
    )

    val bookUrl by lazy { intent.getStringExtra("bookUrl").orEmpty() }
    val characterId by lazy { intent.getLongExtra("characterId", 0L) }
    var characterBookKey = ""
    var character = BookCharacter()
    var draft by mutableStateOf(Draft())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        characterBookKey = intent.getStringExtra("bookKey").orEmpty()
        lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) { loadCharacter() }
            character = loaded
            draft = Draft(
                loaded.name, loaded.avatar, loaded.gender, loaded.identity, loaded.skills,
                BookCharacterProfileMeta.ageOf(loaded.attributes),
                BookCharacterProfileMeta.attributesWithoutAge(loaded.attributes), loaded.appearance,
                loaded.personality, loaded.biography, loaded.speechRouteJson, loaded.roleLevel,
            )
        }
        setContent { LegadoComposeTheme { EditScreen() } }
    }

    @androidx.compose.runtime.Composable
    private fun EditScreen() {
        val d = draft
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(getString(R.string.character_edit), fontSize = 18.sp, modifier = Modifier.weight(1f))
                TextButton(onClick = ::finish) { Text(getString(R.string.cancel)) }
                TextButton(onClick = ::save) { Text(getString(R.string.action_save)) }
            }
            Field("名称", d.name) { draft = draft.copy(name = it) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(d.avatar.ifBlank { "无头像" }, fontSize = 12.sp, modifier = Modifier.weight(1f))
                TextButton(onClick = ::showOnlineAvatarDialog) { Text(getString(R.string.character_online_avatar)) }
            }
            Row {
                ROLE_LEVEL_NAMES.forEachIndexed { level, name ->
                    TextButton(onClick = { draft = draft.copy(roleLevel = level) }) {
                        Text(if (d.roleLevel == level) "[$name]" else name)
                    }
                }
            }
            Field("性别", d.gender) { draft = draft.copy(gender = it) }
            Field("年龄", d.age) { draft = draft.copy(age = it) }
            Field("身份", d.identity) { draft = draft.copy(identity = it) }
            Field("技能", d.skills) { draft = draft.copy(skills = it) }
            Field("属性", d.attributes) { draft = draft.copy(attributes = it) }
            Field("外貌", d.appearance) { draft = draft.copy(appearance = it) }
            Field("性格", d.personality) { draft = draft.copy(personality = it) }
            Field("经历", d.biography) { draft = draft.copy(biography = it) }
        }
    }

    @androidx.compose.runtime.Composable
    private fun Field(label: String, value: String, onChange: (String) -> Unit) {
        OutlinedTextField(value, onChange, Modifier.fillMaxWidth().padding(vertical = 2.dp), label = { Text(label) })
    }

    fun save() {
        val name = draft.name.trim()
        if (name.isEmpty()) {
            toastOnUi(R.string.character_name_empty)
            return
        }
        lifecycleScope.launch {
            val saved = withContext(Dispatchers.IO) { saveCharacter(name, System.currentTimeMillis()) }
            if (saved) {
                setResult(RESULT_OK)
                finish()
            } else {
                toastOnUi(getString(R.string.character_duplicate, name))
            }
        }
    }

    /** An avatar by its address on the web. */
    fun showOnlineAvatarDialog() {
        showComposeTextInputDialog(
            title = getString(R.string.character_online_avatar),
            hint = "https://",
            defaultValue = draft.avatar,
        ) { draft = draft.copy(avatar = it.trim()) }
    }

    companion object {
        fun startIntent(context: Context, bookUrl: String, bookKey: String, characterId: Long = 0L): Intent =
            Intent(context, BookCharacterEditActivity::class.java)
                .putExtra("bookUrl", bookUrl).putExtra("bookKey", bookKey).putExtra("characterId", characterId)
    }
}
