/*
 * Presents a Compose screen for the read menu's two-row button layout and for the custom buttons
 * stored in the database. `layout` and `buttons` are Compose state, so assigning either one
 * recomposes Screen. Every layout change goes through saveLayout, which updates the state and then
 * persists it through ReadMenuButtonConfig. load() reads the buttons from appDb on the IO
 * dispatcher; it runs at start and again after each import or delete. A picture pick stores its
 * slot and its day or night choice in pendingIconRequest between launching the picker and
 * receiving the result.
 */
package io.legado.app.ui.book.read.config

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.google.gson.reflect.TypeToken
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.ReadMenuCustomButton
import io.legado.app.exception.NoStackTraceException
import io.legado.app.ui.book.read.ReadMenuButtonConfig
import io.legado.app.ui.book.read.ReadMenuButtonConfig.ButtonRef
import io.legado.app.ui.widget.compose.AppManagementLazyColumn
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.GSON
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The custom buttons of the read menu and its two rows of them: a slot moves to the other row,
 * leaves the menu or gets a day or night picture; a button goes into a row or is deleted with
 * every slot of it. Buttons come in from a file or a URL (JSON) and join the second row.
 */
class ReadMenuButtonManageActivity : AppCompatActivity() {

    /** A picture asked for the slot [ref], for the night when [nightIcon]. */
    class IconRequest(val ref: ButtonRef, val nightIcon: Boolean) {
        /**
         * The path currently set for the requested variant: the night one when nightIcon is true,
         * otherwise the day one.
         */
        fun oldPath(): String? = if (nightIcon) ref.nightIconPath else ref.iconPath
    }

    /**
     * Loaded once, when the activity is constructed; the private setter sends outside changes
     * through saveLayout.
     */
    var layout by mutableStateOf(ReadMenuButtonConfig.load())
        private set
    /**
     * Stays empty until the first load finishes, so custom rows appear a moment after the screen
     * does.
     */
    private var buttons by mutableStateOf(emptyList<ReadMenuCustomButton>())
    /**
     * Set just before the picker is launched and read in its result callback, which receives only
     * a Uri.
     */
    var pendingIconRequest: IconRequest? = null

    /**
     * A cancelled pick delivers a null uri and is ignored.
     */
    private val importDoc = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { importCustomButtonFrom(it) }
    }

    private val pickIcon = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val request = pendingIconRequest
        // When the pick is cancelled or no request is waiting, the pending request is cleared;
        // otherwise the picture is applied in a coroutine.
        if (uri == null || request == null) {
            pendingIconRequest = null
        } else {
            lifecycleScope.launch { applyIconFile(uri, request) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is set before load(), so the screen first draws with no buttons and then
        // recomposes when they arrive.
        setContentView(ComposeView(this).apply { setContent { LegadoComposeTheme { Screen() } } })
        load()
    }

    @Composable
    private fun Screen() {
        val palette = rememberAppManagementPalette()
        // ButtonRef ids are strings, so buttons are keyed by their id as text; a slot with no
        // matching stored button shows its raw id as its title.
        val byId = buttons.associateBy { it.id.toString() }
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(getString(R.string.read_menu_button), Modifier.weight(1f), color = palette.settings.primaryText, fontSize = 16.sp)
                TextButton(onClick = { importDoc.launch("*/*") }) { Text(getString(R.string.import_local)) }
                TextButton(onClick = { importFromUrl() }) { Text(getString(R.string.import_on_line)) }
            }
            AppManagementLazyColumn(palette, Modifier.fillMaxSize()) {
                // Two passes, first row then second; `first` tells moveRow which way a slot goes.
                listOf(true, false).forEach { first ->
                    item { Text(getString(if (first) R.string.read_menu_first_row else R.string.read_menu_second_row), color = palette.settings.secondaryText) }
                    items(if (first) layout.firstRow else layout.secondRow) { ref ->
                        AppManagementListRow(
                            title = byId[ref.id]?.name ?: ref.id,
                            palette = palette,
                            moreActions = listOf(
                                AppManagementMenuAction(getString(R.string.read_menu_move_row)) { moveRow(ref, first) },
                                AppManagementMenuAction(getString(R.string.read_menu_remove_slot)) { removeSlot(ref) },
                                AppManagementMenuAction(getString(R.string.read_menu_day_icon)) { pickIcon(ref, false) },
                                AppManagementMenuAction(getString(R.string.read_menu_night_icon)) { pickIcon(ref, true) },
                            ),
                        )
                    }
                }
                item { Text(getString(R.string.read_menu_custom_buttons), color = palette.settings.secondaryText) }
                // Keyed by button id so that rows keep their identity across reloads.
                items(buttons, key = { it.id }) { button ->
                    val ref = ButtonRef(ReadMenuButtonConfig.TYPE_CUSTOM, button.id.toString())
                    AppManagementListRow(
                        title = button.name,
                        palette = palette,
                        subtitle = button.script,
                        moreActions = listOf(
                            AppManagementMenuAction(getString(R.string.read_menu_add_first)) {
                                // Appends to the end of the row without checking for a duplicate,
                                // so adding the same button twice makes two equal slots.
                                saveLayout(layout.copy(firstRow = layout.firstRow + ref))
                            },
                            AppManagementMenuAction(getString(R.string.read_menu_add_second)) {
                                saveLayout(layout.copy(secondRow = layout.secondRow + ref))
                            },
                            AppManagementMenuAction(getString(R.string.delete)) {
                                // The delete and the reload run in sequence in one coroutine, so
                                // the list is read only after the removal has finished.
                                lifecycleScope.launch {
                                    removeCustomButton(button, ref)
                                    load()
                                }
                            },
                        ),
                    )
                }
            }
        }
    }

    private fun load() {
        lifecycleScope.launch {
            // The DAO query runs on IO, and the result is assigned back on the main thread of
            // lifecycleScope.
            buttons = withContext(Dispatchers.IO) { appDb.readMenuCustomButtonDao.all() }
        }
    }

    fun saveLayout(layout: ReadMenuButtonConfig.Layout) {
        this.layout = layout
        ReadMenuButtonConfig.save(layout)
    }

    /**
     * Replaces each slot equal to `old` with `new` where it stands, so the order of both rows is
     * kept.
     */
    fun updateButtonRef(old: ButtonRef, new: ButtonRef) {
        saveLayout(
            layout.copy(
                firstRow = layout.firstRow.map { if (it == old) new else it },
                secondRow = layout.secondRow.map { if (it == old) new else it },
            )
        )
    }

    /**
     * The moved slot is removed from one row and appended to the end of the other; list minus
     * drops only the first equal slot.
     */
    private fun moveRow(ref: ButtonRef, fromFirst: Boolean) {
        saveLayout(
            if (fromFirst) layout.copy(firstRow = layout.firstRow - ref, secondRow = layout.secondRow + ref)
            else layout.copy(firstRow = layout.firstRow + ref, secondRow = layout.secondRow - ref)
        )
    }

    private fun removeSlot(ref: ButtonRef) {
        // Removes at most one equal slot from each row; a duplicate added twice leaves one copy
        // behind.
        saveLayout(layout.copy(firstRow = layout.firstRow - ref, secondRow = layout.secondRow - ref))
    }

    private fun pickIcon(ref: ButtonRef, nightIcon: Boolean) {
        // The request must be stored first, because the picker's result carries only the Uri.
        pendingIconRequest = IconRequest(ref, nightIcon)
        pickIcon.launch("image/*")
    }

    /** The stored picture of the request, or an error that says the file is no image. */
    fun decodeIconFile(activity: ReadMenuButtonManageActivity, uri: Uri, request: IconRequest): String =
        activity.saveSelectedIcon(uri, request)
            ?: throw NoStackTraceException(getString(R.string.navigation_icon_decode_failed))

    /**
     * The URL is trimmed, fetched and parsed inside runCatching, so any failure in fetching or
     * parsing becomes a toast, using the wrong-format text when the error has no message.
     */
    private fun importFromUrl() {
        showComposeTextInputDialog(getString(R.string.import_on_line), hint = getString(R.string.import_url_hint)) { url ->
            lifecycleScope.launch {
                runCatching { parseImportedButtons(fetchButtonsText(url.trim())) }
                    .onSuccess { importButtons(it) }
                    .onFailure { toastOnUi(it.localizedMessage ?: getString(R.string.wrong_format)) }
            }
        }
    }

    /** A JSON button or array of buttons. */
    fun parseImportedButtons(text: String): List<ReadMenuCustomButton> {
        // Only the first character decides the shape: `[` is read as an array and `{` as a single
        // object; any other text yields an empty list.
        val json = text.trim()
        return when {
            // The element type is nullable so that null entries in the array are dropped by
            // filterNotNull.
            json.startsWith("[") ->
                GSON.fromJson<List<ReadMenuCustomButton?>>(json, object : TypeToken<List<ReadMenuCustomButton?>>() {}.type)
            json.startsWith("{") -> listOf(GSON.fromJson<ReadMenuCustomButton>(json, ReadMenuCustomButtonTypeToken().type))
            else -> emptyList()
        }.filterNotNull().map {
            // fields the JSON leaves out or sets to null count as empty
            @Suppress("USELESS_ELVIS")
            it.copy(name = it.name ?: "", script = it.script ?: "")
        }
    }

    /** Stores the buttons (blank ones skipped) and puts the new ones in the second row. */
    fun importButtons(list: List<ReadMenuCustomButton>) {
        // Buttons are stored on IO; the ids returned are used for the new slots.
        lifecycleScope.launch {
            val ids = withContext(Dispatchers.IO) { importButtonsToDb(list) }
            // With no ids, a wrong-format toast is shown and the layout is left untouched.
            if (ids.isEmpty()) return@launch toastOnUi(R.string.wrong_format)
            // New slots go to the end of the second row in id order: ids 7 and 9 add the refs "7"
            // and "9".
            saveLayout(layout.copy(secondRow = layout.secondRow + ids.map {
                ButtonRef(ReadMenuButtonConfig.TYPE_CUSTOM, it.toString())
            }))
            // Reloads the buttons so that the new ones show up in the list.
            load()
            toastOnUi(R.string.success)
        }
    }
}
