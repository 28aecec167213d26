/*
 * Lists the speech engines and their voices in a Compose dialog and stores the choice in
 * AppConfig.ttsEngine and AppConfig.ttsVoice. reload() reads the HTTP engines from the database
 * and builds the engine groups from them through SpeechVoiceCatalogRepository. Three Compose state
 * holders (the HTTP list, the groups and the current route) are shared by the main dialog and the
 * dialogs it opens, so every edit, delete or import calls reload() again to redraw. The helpers
 * below the class match a route against a group or a voice option, and draw one engine row or one
 * picker row.
 */
package io.legado.app.ui.book.read.config

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.config.AppConfig
import io.legado.app.help.readaloud.speech.SpeechEmotion
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.help.readaloud.speech.SpeechVoiceOption
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import io.legado.app.help.readaloud.speech.SpeechVoiceCatalogRepository
import io.legado.app.help.readaloud.speech.SpeechVoiceEngineGroup
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.showComposeDialog
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.GSON
import io.legado.app.utils.sendToClip
import io.legado.app.utils.toastOnUi
import java.io.File

/**
 * The speech-engine chooser: the system TTS engines and the HTTP TTS engines, the one read-aloud
 * uses marked; a tap chooses an engine. HTTP engines are added, edited (and exported), deleted and
 * given their number of requests at once here; all are exported together; the audio cache is
 * cleared; the shipped engines are imported. Each engine lists its voices; the one picked reads.
 */
class SpeakEngineDialog(private val context: Context) : SpeakEngineDialogActions {

    /**
     * Compose state, so replacing the list in reload() redraws the dialog.
     */
    private val httpTtsList = mutableStateOf(emptyList<HttpTTS>())
    /**
     * Derived from httpTtsList in reload(); each group is one row of the main list.
     */
    private val groups = mutableStateOf(emptyList<SpeechVoiceEngineGroup>())
    /**
     * The route marked as chosen; it starts as a plain system route until reload() reads the
     * stored config.
     */
    private val currentRoute = mutableStateOf(SpeechRoute(SpeechRoute.TYPE_SYSTEM))
    /**
     * Set by show() from the dialog host; close() calls it, and it stays null before show().
     */
    private var dismiss: (() -> Unit)? = null
    /**
     * Set only while a voice picker is open, so closeSpeakerPicker() closes that picker and
     * nothing else.
     */
    private var dismissSpeakerPicker: (() -> Unit)? = null
    /**
     * Created on first use only, by the import button; the context must be a ViewModelStoreOwner.
     */
    private val viewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner)[SpeakEngineViewModel::class.java]
    }

    fun show() {
        // Loads before the dialog is composed, so the first frame already shows the stored engines
        // and the chosen one.
        reload()
        context.showComposeDialog { dismiss ->
            this.dismiss = dismiss
            Content()
        }
    }

    private fun reload() {
        httpTtsList.value = appDb.httpTTSDao.all
        // Built from the list just read, so groups and httpTtsList always agree.
        groups.value = SpeechVoiceCatalogRepository.allGroups(context, httpTtsList.value)
        val engine = AppConfig.ttsEngine.orEmpty()
        // A numeric ttsEngine is taken as an HTTP engine id, e.g. "12" gives TYPE_HTTP with engine
        // "12"; a non-numeric value such as a package name fails toLongOrNull and gives a system
        // route.
        currentRoute.value = if (engine.toLongOrNull() != null) SpeechRoute(SpeechRoute.TYPE_HTTP, engine, AppConfig.ttsVoice)
        else SpeechRoute(SpeechRoute.TYPE_SYSTEM, engine, AppConfig.ttsVoice)
    }

    @Composable
    private fun Content() {
        // Remembered, so the colours survive recomposition.
        val colors = remember { SpeakEngineColors() }
        val list = groups.value
        // Built from the current state values; when reload() or selectRoute() changes them, the
        // content is recomposed and rebuilt with the new values.
        val itemContent = SpeakEngineItemContent(list, httpTtsList.value, currentRoute.value, colors, this)
        AppDialogFrame(
            title = stringResource(R.string.speak_engine),
            scrollable = false,
            actions = {
                TextButton(onClick = CloseSpeakEngineAction(this@SpeakEngineDialog)) {
                    Text(stringResource(R.string.close), color = colors.accent)
                }
            },
        ) {
            // The action buttons wrap onto further lines when they do not fit across.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = AddHttpTtsAction(this@SpeakEngineDialog)) { Text(stringResource(R.string.speak_engine_add)) }
                TextButton(onClick = ExportAllAction(this@SpeakEngineDialog)) { Text(stringResource(R.string.speak_engine_export_all)) }
                TextButton(onClick = ClearCacheAction(this@SpeakEngineDialog)) { Text(stringResource(R.string.speak_engine_clear_cache)) }
                // Reloads after the import finishes, so the imported engines appear in the list.
                TextButton(onClick = { viewModel.importDefault { reload() } }) { Text(stringResource(R.string.speak_engine_import_default)) }
                // Opens its own dialog; this one stays open beneath it.
                TextButton(onClick = { SpeakerGroupManageDialog(context).show() }) { Text(stringResource(R.string.speaker_group_manage)) }
            }
            // Limits the list to 420dp; longer lists scroll inside it.
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
                // Keys rows by group id, so a row keeps its state when reload() reorders or
                // removes groups.
                items(list.size, key = { list[it].id }) { index -> itemContent(this, index) }
            }
        }
    }

    /**
     * Choosing a whole group takes the group's own route, with whatever voice that route carries.
     */
    override fun selectGroup(group: SpeechVoiceEngineGroup) = selectRoute(group.route)

    /** Reads with the route's engine and voice from the next start. */
    override fun selectRoute(route: SpeechRoute) {
        // For an HTTP route this is the engine id as text, which reload() turns back into
        // TYPE_HTTP.
        AppConfig.ttsEngine = route.engineValue
        AppConfig.ttsVoice = route.toneID
        currentRoute.value = route
        // Closes the voice picker when the pick came from it; from the main list there is nothing
        // to close.
        closeSpeakerPicker()
    }

    /** The voices of the engine of [group]; a tap on one reads with it. */
    override fun openSpeakerPicker(group: SpeechVoiceEngineGroup) {
        (context as LifecycleOwner).lifecycleScope.launch {
            // Runs in the lifecycle scope, so the context must be a LifecycleOwner, and the picker
            // opens only after the options are loaded.
            val options = SpeechVoiceCatalogRepository.voiceOptions(context, group)
            context.showComposeDialog { dismiss ->
                dismissSpeakerPicker = dismiss
                // The picker has its own remembered colours, and its picker colours are derived
                // from them.
                val colors = remember { SpeakEngineColors() }
                val pickerColors = remember { speechVoicePickerColors(colors) }
                // Reads currentRoute when the picker content is composed, so the chosen voice is
                // marked; a pick goes through selectRoute(), which also closes the picker.
                val itemContent = SpeakerPickerItemContent(
                    options, currentRoute.value, pickerColors, SelectRouteAction(this@SpeakEngineDialog),
                    SpeechEmotion.NEUTRAL, group,
                )
                AppDialogFrame(
                    title = context.getString(R.string.speak_voice_of, group.title),
                    scrollable = false,
                    actions = {
                        TextButton(onClick = CloseSpeakerPickerAction(this@SpeakEngineDialog)) {
                            Text(stringResource(R.string.close), color = colors.accent)
                        }
                    },
                ) {
                    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
                        // Rows have no keys here, because the option list is fixed while the
                        // picker is open.
                        items(options.size) { index -> itemContent.invoke(this, index) }
                    }
                }
            }
        }
    }

    /** The voices of the engine of [group], each with where it is listed and its id. */
    override fun openEngineDetail(group: SpeechVoiceEngineGroup) {
        (context as LifecycleOwner).lifecycleScope.launch {
            // Loads the same voice options as the picker, but shows them only as information;
            // tapping a row does nothing.
            val options = SpeechVoiceCatalogRepository.voiceOptions(context, group)
            context.showComposeDialog { dismiss ->
                val colors = remember { SpeakEngineColors() }
                val itemContent = EngineDetailItemContent(options, colors)
                AppDialogFrame(
                    title = group.title,
                    scrollable = false,
                    actions = { TextButton(onClick = dismiss) { Text(stringResource(R.string.close), color = colors.accent) } },
                ) {
                    // The group subtitle is shown in full above the list, not cut to one line as
                    // in the engine row.
                    Text(group.subtitle, color = colors.secondaryText, fontSize = 12.sp)
                    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
                        items(options.size) { index -> itemContent(this, index) }
                    }
                }
            }
        }
    }

    override fun closeSpeakerPicker() {
        // Cleared after use, so a second call does nothing.
        dismissSpeakerPicker?.invoke()
        dismissSpeakerPicker = null
    }

    override fun login(group: SpeechVoiceEngineGroup) {
        // Groups without a login URL do nothing.
        val url = group.loginUrl ?: return
        runCatching {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the view; a failure, such
            // as no app to open the URL, is shown as a toast.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure { context.toastOnUi(it.localizedMessage) }
    }

    /**
     * A default HttpTTS goes through the same editor; only its blank name changes the title.
     */
    override fun addHttpTts() = showEditor(HttpTTS())

    override fun editHttpTts(httpTts: HttpTTS) = showEditor(httpTts)

    /** The engine's fields; saving stores it (a new one under a new id), export copies its JSON. */
    private fun showEditor(httpTts: HttpTTS) {
        context.showComposeDialog { dismiss ->
            val fields = remember {
                // Remembered, so typing survives recomposition; the order is name, url, header,
                // loginUrl, which labels and edited() index by.
                listOf(httpTts.name, httpTts.url, httpTts.header.orEmpty(), httpTts.loginUrl.orEmpty())
                    .map { mutableStateOf(it) }
            }
            val labels = listOf(
                R.string.speak_engine_name, R.string.speak_engine_url,
                R.string.speak_engine_header, R.string.speak_engine_login_url,
            )
            // Copies httpTts with the trimmed texts, so every other field, the id too, is kept; a
            // blank header or login URL becomes null.
            val edited = {
                httpTts.copy(
                    name = fields[0].value.trim(), url = fields[1].value.trim(),
                    header = fields[2].value.trim().ifBlank { null }, loginUrl = fields[3].value.trim().ifBlank { null },
                )
            }
            AppDialogFrame(
                title = httpTts.name.ifBlank { stringResource(R.string.speak_engine_add) },
                actions = {
                    TextButton(onClick = ExportHttpTtsAction(this@SpeakEngineDialog, edited())) {
                        Text(stringResource(R.string.speak_engine_export))
                    }
                    TextButton(onClick = dismiss) { Text(stringResource(R.string.cancel)) }
                    TextButton(onClick = {
                        val tts = edited()
                        if (tts.name.isNotBlank() && tts.url.isNotBlank()) {
                            appDb.httpTTSDao.insert(tts)
                            // Reloads before dismissing, so the main list already shows the saved
                            // engine.
                            reload()
                            dismiss()
                        }
                    }) { Text(stringResource(android.R.string.ok)) }
                },
            ) {
                // One text field per value, labelled by the same index.
                fields.forEachIndexed { i, field ->
                    OutlinedTextField(
                        value = field.value,
                        onValueChange = { field.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(labels[i])) },
                    )
                }
            }
        }
    }

    override fun deleteHttpTts(httpTts: HttpTTS) {
        context.showComposeDialog { dismiss ->
            AppDialogFrame(
                title = context.getString(R.string.speak_engine_delete_confirm, httpTts.name),
                actions = {
                    TextButton(onClick = dismiss) { Text(stringResource(R.string.cancel)) }
                    TextButton(onClick = {
                        appDb.httpTTSDao.delete(httpTts)
                        if (AppConfig.ttsEngine == httpTts.id.toString()) {
                            // Deleting the engine in use clears the engine and the voice, so that
                            // reload() falls back to a system route.
                            AppConfig.ttsEngine = null
                            AppConfig.ttsVoice = ""
                        }
                        reload()
                        dismiss()
                    }) { Text(stringResource(R.string.speak_engine_delete)) }
                },
            ) {}
        }
    }

    override fun configHttpTts(httpTts: HttpTTS) {
        // Only a positive whole number is stored, e.g. " 3 " becomes 3; "0" or "abc" is ignored
        // and nothing is shown.
        context.showComposeTextInputDialog(
            title = context.getString(R.string.speak_engine_limit),
            defaultValue = AppConfig.ttsEngineLimit(httpTts.id).toString(),
        ) { text -> text.trim().toIntOrNull()?.takeIf { it > 0 }?.let { AppConfig.setTtsEngineLimit(httpTts.id, it) } }
    }

    /**
     * Copies the engine's JSON to the clipboard.
     */
    override fun exportHttpTts(httpTts: HttpTTS) = context.sendToClip(GSON.toJson(httpTts))

    /**
     * Exports the list as last loaded by reload().
     */
    override fun exportAll() = context.sendToClip(GSON.toJson(httpTtsList.value))

    override fun clearCache() {
        // Deletes only the direct entries of the httpTTS cache folder; when the folder is missing,
        // listFiles() gives null and nothing is deleted, though the toast still shows.
        File(context.cacheDir, "httpTTS").listFiles()?.forEach { it.delete() }
        context.toastOnUi(R.string.speak_engine_cache_cleared)
    }

    override fun close() {
        // Does nothing before show() has run.
        dismiss?.invoke()
    }
}

/** The chooser's colours. */
class SpeakEngineColors(
    val accent: Color = Color(0xFF2E7D5B),
    val primaryText: Color = Color(0xDE000000),
    val secondaryText: Color = Color(0x8A000000),
    val selected: Color = Color(0x142E7D5B),
)

/** The HTTP TTS engine a group stands for, null for a system engine. */
internal fun httpTtsForGroup(group: SpeechVoiceEngineGroup, httpTtsList: List<HttpTTS>): HttpTTS? =
    if (group.route.engineType != SpeechRoute.TYPE_HTTP) null
    else httpTtsList.firstOrNull { it.id.toString() == group.route.engineValue }

/** The voice picker's colours, from the chooser's. */
internal fun speechVoicePickerColors(colors: SpeakEngineColors = SpeakEngineColors()) = SpeechVoicePickerColors(
    Color.White, colors.selected, colors.primaryText, colors.secondaryText, Color(0x1F000000), colors.accent, Color(0xFFC62828),
)

/** Whether [route] reads with the voice [option]. */
internal fun routeMatchesOption(route: SpeechRoute, option: SpeechVoiceOption): Boolean =
    route.engineType == option.engineType && route.engineValue == option.engineValue && route.toneID == option.toneID

/** Whether [route] reads with the engine of [group]. */
internal fun routeMatchesGroup(route: SpeechRoute, group: SpeechVoiceEngineGroup): Boolean =
    route.engineType == group.route.engineType && route.engineValue == group.route.engineValue

/** One engine: title (a tap chooses it) with its voices beside it, subtitle, then its buttons. */
@Composable
internal fun EngineGroupRow(
    group: SpeechVoiceEngineGroup,
    selected: Boolean,
    colors: SpeakEngineColors,
    onOpen: () -> Unit,
    onLogin: (() -> Unit)?,
    onEdit: (() -> Unit)?,
    onDelete: (() -> Unit)?,
    onConfig: (() -> Unit)?,
    onSpeakers: () -> Unit,
    onDetail: () -> Unit,
) {
    // The whole row picks the engine; the voice and detail texts below have their own click
    // handlers, which take their taps.
    Column(
        Modifier.fillMaxWidth().background(if (selected) colors.selected else Color.Transparent)
            .clickable(onClick = onOpen).padding(horizontal = 4.dp, vertical = 6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The chosen engine is marked three ways: a check mark, the accent colour and bold
            // text.
            Text(
                (if (selected) "✓ " else "") + group.title,
                Modifier.weight(1f),
                color = if (selected) colors.accent else colors.primaryText,
                fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            )
            // Opens the voice picker for this group.
            Text(
                stringResource(R.string.speak_voice), Modifier.clickable(onClick = onSpeakers).padding(horizontal = 8.dp),
                color = colors.accent, fontSize = 13.sp,
            )
            // Opens the read-only voice list for this group.
            Text(
                stringResource(R.string.speak_engine_detail), Modifier.clickable(onClick = onDetail).padding(horizontal = 8.dp),
                color = colors.accent, fontSize = 13.sp,
            )
        }
        // Cut to one line, so that long subtitles keep rows the same height.
        Text(group.subtitle, color = colors.secondaryText, fontSize = 12.sp, maxLines = 1)
        Row {
            // A null callback hides its button, so groups without login, edit, delete or config
            // show fewer buttons.
            onLogin?.let { TextButton(onClick = it) { Text(stringResource(R.string.speak_engine_login)) } }
            onEdit?.let { TextButton(onClick = it) { Text(stringResource(R.string.speak_engine_edit)) } }
            onDelete?.let { TextButton(onClick = it) { Text(stringResource(R.string.speak_engine_delete)) } }
            onConfig?.let { TextButton(onClick = it) { Text(stringResource(R.string.speak_engine_config)) } }
        }
    }
}

/** One engine or voice of the voice picker: title and subtitle, the chosen one marked; a tap picks it. */
@Composable
internal fun PickerRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    colors: SpeechVoicePickerColors,
    actionText: String,
    onClick: () -> Unit,
) {
    // The whole row is the click target; actionText is only a label.
    Row(
        Modifier.fillMaxWidth().background(if (selected) colors.card else Color.Transparent)
            .clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Takes the spare width, so the action label stays at the right edge.
        Column(Modifier.weight(1f)) {
            Text(
                (if (selected) "✓ " else "") + title, color = if (selected) colors.accent else colors.text,
                fontSize = 15.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            )
            Text(subtitle, color = colors.subText, fontSize = 12.sp, maxLines = 1)
        }
        // Drawn in the accent colour to read as the row's action.
        Text(actionText, color = colors.accent, fontSize = 13.sp)
    }
}
