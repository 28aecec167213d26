/*
 * Runs the AI chat screen: a Compose UI hosted in a view-binding root, backed by AiChatViewModel,
 * which holds the open session and outlives configuration changes. Taps on the screen arrive
 * through one AiChatScreenActions bundle and end in the public methods here, which either call the
 * view model at once or ask first in a dialog. Those methods write the Compose state fields, and
 * setContent reads them, so each write redraws the screen. Replies that finish while auto-speak is
 * on are read aloud by a TextToSpeech made on first use. Companions are chosen from book
 * characters in a two-step Compose dialog and stored through AiChatCompanionConfig.
 */
package io.legado.app.ui.main.ai

import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookCharacter
import io.legado.app.help.book.characterBookKey
import io.legado.app.databinding.ActivityAiChatBinding
import io.legado.app.help.config.AppConfig
import io.legado.app.lib.dialogs.alert
import io.legado.app.R
import io.legado.app.help.ai.AiToolRegistry
import io.legado.app.ui.config.AiProviderManageActivity
import io.legado.app.ui.config.ConfigActivity
import androidx.preference.PreferenceManager
import io.legado.app.ui.main.ai.compose.AiChatScreen
import io.legado.app.ui.main.ai.compose.AiChatScreenActions
import io.legado.app.ui.main.ai.compose.aiComposeStyle

/**
 * The AI chat: a conversation with the current model, streamed, with retries as alternative
 * replies; opened from the main screen's AI row and floating ball.
 */
class AiChatActivity : AppCompatActivity() {

    /**
     * Created on first access; onCreate touches it first when it passes the root to setContent.
     */
    val binding by lazy { ActivityAiChatBinding.inflate(layoutInflater) }
    /**
     * Scoped to the activity by viewModels, so the loaded session survives rotation and the
     * restore check in onCreate can skip reloading.
     */
    val viewModel by viewModels<AiChatViewModel>()
    /**
     * The Compose state fields are held in mutableStateOf, so the setContent block recomposes
     * whenever a method here assigns them.
     */
    private var title by mutableStateOf("")
    private var modelName by mutableStateOf("")
    /**
     * Starts from the saved setting; toggleAutoSpeak keeps the two in step.
     */
    private var autoSpeak by mutableStateOf(AppConfig.aiAutoSpeak)
    /**
     * Stays null until the first speak call, and is shut down in onDestroy.
     */
    private var tts: TextToSpeech? = null
    /**
     * Read from disk once here; after that the list is changed in memory and written back with
     * saveAll on each add or delete.
     */
    private var companions by mutableStateOf(AiChatCompanionConfig.all())
    /**
     * While true, the character picker dialog is composed; its dismissal sets it back to false.
     */
    private var pickingCompanion by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Only on a fresh start is the newest stored session opened (all() sorts newest first).
        // With no sessions the id is null and loadSession starts an empty one. After recreation,
        // the session the view model already holds is kept.
        if (savedInstanceState == null) viewModel.loadSession(AiChatSession.all().firstOrNull()?.id)
        lifecycleScope.launch { ExpiredImageCleanup().run() }
        upTitle()
        // The session title can be set by the first message sent, so the title is recomputed on
        // every message update.
        viewModel.messagesLiveData.observe(this) { upTitle() }
        // Only replies without an error are spoken, and only while auto-speak is on.
        viewModel.finishedLiveData.observe(this) { answer ->
            if (answer != null && autoSpeak && !answer.error) speak(answer.content)
        }
        // Each callback is a reference object built around this activity, or a small lambda.
        // onSpeakMessage looks the id up in the currently published messages, so an id that is no
        // longer shown does nothing.
        val actions = AiChatScreenActions(
            onSend = DispatchSendReference(this),
            onRetry = DispatchRetryMessageReference(this),
            onCancel = CancelCurrentRequestReference(this),
            onDeleteFromHere = ConfirmDeleteMessageFromHereReference(this),
            onSelectVariant = SelectAssistantVariantReference(this),
            onSpeakMessage = { id -> viewModel.messagesLiveData.value?.firstOrNull { it.id == id }?.let { speak(it.content) } },
            onToggleAutoSpeak = ToggleAutoSpeakReference(this),
            onNewChat = StartNewChatFromMenuReference(this),
            onOpenHistory = OpenHistoryFromMenuReference(this),
            onShowModelSelector = ShowModelSelectorDialogReference(this),
            onShowAgentMode = ShowAgentModeDialogReference(this),
            onShowWindowAbility = ShowWindowAbilityDialogReference(this),
            onOpenAiSettings = OpenAiSettingsReference(this),
            onOpenWorldBooks = { startActivity(Intent(this, AiWorldBookManageActivity::class.java)) },
            onOpenImageGallery = OpenImageGalleryReference(this),
            onAddCompanion = ShowAddCompanionDialogReference(this),
            onNewCompanionChat = StartNewChatFromDrawerReference(this),
            onSelectCompanionSession = LoadCompanionSessionFromDrawerReference(this),
            onSelectCompanion = SelectCompanionReference(this),
            onSelectSession = LoadSessionFromDrawerReference(this),
            onCompanionLongPress = ShowCompanionActionsReference(this),
            onDeleteSession = ConfirmDeleteHistorySessionReference(this),
        )
        binding.composeRoot.setContent {
            AiChatScreen(viewModel, title, modelName, autoSpeak, companions, aiComposeStyle(this), actions)
            // Composed next to the screen while the flag is set, so setting the flag opens the
            // dialog and clearing it closes it.
            if (pickingCompanion) CharacterPickerDialog { pickingCompanion = false }
        }
    }

    override fun onResume() {
        super.onResume()
        // The current model can be changed in other screens opened from here, so the title and
        // model name are read again when the activity comes back.
        upTitle()
    }

    override fun onDestroy() {
        // Releases the speech engine before the activity is torn down; with no engine made,
        // nothing happens.
        tts?.shutdown()
        super.onDestroy()
    }

    private fun upTitle() {
        // A session with a blank title shows the generic chat name instead.
        title = viewModel.session.title.ifBlank { getString(R.string.ai_chat) }
        // Empty when no model is selected.
        modelName = AppConfig.aiCurrentModelConfig?.displayName().orEmpty()
    }

    /**
     * Returns the view model's answer: false for blank text or while a request is running, so the
     * caller can keep the input.
     */
    fun dispatchSend(text: String): Boolean = viewModel.send(text)

    /**
     * The view model ignores this while a request runs, or when the message has no variant group.
     */
    fun dispatchRetryMessage(messageId: String) = viewModel.retry(messageId)

    fun cancelCurrentRequest() = viewModel.cancel()

    fun confirmDeleteMessageFromHere(messageId: String) {
        // The deletion runs only after the user confirms.
        alert(R.string.delete, R.string.ai_delete_from_here_msg) {
            positiveButton(R.string.ok) { viewModel.deleteFromHere(messageId) }
            negativeButton(R.string.cancel)
        }
    }

    /**
     * The view model drops an index outside the group's range, so a stale index changes nothing.
     */
    fun selectAssistantVariant(groupId: String, index: Int) = viewModel.selectVariant(groupId, index)

    fun toggleAutoSpeak() {
        // The new value is written to the setting at once, so it also holds for later chats.
        autoSpeak = !autoSpeak
        AppConfig.aiAutoSpeak = autoSpeak
    }

    private fun speak(text: String) {
        // Blank text is never spoken, and no engine is made for it.
        if (text.isBlank()) return
        tts?.let {
            // QUEUE_FLUSH drops whatever is still being read, so a new reply cuts off the previous
            // one.
            it.speak(text, TextToSpeech.QUEUE_FLUSH, null, "ai_chat")
            return
        }
        // On first use the engine starts asynchronously, and the text is spoken from its init
        // callback only if startup succeeds.
        tts = TextToSpeech(this) { status ->
            if (status == TextToSpeech.SUCCESS) tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "ai_chat")
        }
    }

    fun startNewChatFromMenu() = viewModel.newSession()

    fun openImageGallery() = startActivity(Intent(this, AiImageGalleryActivity::class.java))

    fun openAiSettings() = startActivity(
        Intent(this, ConfigActivity::class.java).putExtra(ConfigActivity.EXTRA_CONFIG, ConfigActivity.AI_CONFIG)
    )

    /** The abilities (native tools) that the chat offers the model in agent mode; unticked ones are left out. */
    fun showWindowAbilityDialog() {
        val tools = AiToolRegistry.nativeTools.map { it.meta }
        // A tool starts ticked unless its name is in the disabled set. The OK button writes the
        // names of the unticked tools back to default shared preferences, and Cancel discards
        // every change.
        val checked = BooleanArray(tools.size) { tools[it].name !in AppConfig.aiDisabledNativeTools }
        AlertDialog.Builder(this)
            .setTitle(R.string.read_ai_abilities)
            .setMultiChoiceItems(tools.map { "${it.group} · ${it.label}" }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putStringSet("aiDisabledNativeTools", tools.filterIndexed { i, _ -> !checked[i] }.map { it.name }.toSet())
                    .apply()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun openHistoryFromMenu() {
        // The list is read once when the dialog opens, so the tapped index maps to the same
        // session even if storage changes meanwhile.
        val sessions = AiChatSession.all()
        AlertDialog.Builder(this)
            .setTitle(R.string.ai_chat_history)
            .setItems(sessions.map { it.title.ifBlank { getString(R.string.ai_chat) } }.toTypedArray()) { _, which ->
                loadSessionFromDrawer(sessions[which].id)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun loadSessionFromDrawer(sessionId: String) {
        viewModel.loadSession(sessionId)
        upTitle()
    }

    fun showModelSelectorDialog() {
        val models = AppConfig.aiModelConfigs
        // Becomes -1 when no model is current or its id is missing from the list, and then no row
        // starts selected.
        val current = models.indexOfFirst { it.id == AppConfig.aiCurrentModelConfig?.id }
        AlertDialog.Builder(this)
            .setTitle(R.string.ai_select_model)
            .setSingleChoiceItems(models.map { it.displayName() }.toTypedArray(), current) { dialog, which ->
                AppConfig.aiCurrentModelId = models[which].id
                // Picking a model takes effect at once, with no OK step, and the header shows the
                // new name.
                upTitle()
                dialog.dismiss()
            }
            .setNeutralButton(R.string.ai_manage_models) { _, _ ->
                startActivity(Intent(this, AiProviderManageActivity::class.java))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun showAgentModeDialog() {
        // Index 0 is on and index 1 is off, and the preselected index and the stored flag follow
        // that order.
        val options = arrayOf(getString(R.string.ai_agent_mode_on), getString(R.string.ai_agent_mode_off))
        AlertDialog.Builder(this)
            .setTitle(R.string.ai_agent_mode)
            .setSingleChoiceItems(options, if (AppConfig.aiAgentMode) 0 else 1) { dialog, which ->
                AppConfig.aiAgentMode = which == 0
                dialog.dismiss()
            }
            .show()
    }

    /** Opens the companion's latest session, or a new one when it has none. */
    fun selectCompanion(companionId: String) {
        // Sessions come newest first, so the first match is the companion's latest session.
        val latest = AiChatSession.all().firstOrNull { it.companionId == companionId }
        if (latest != null) viewModel.loadSession(latest.id) else viewModel.newSession(companionId)
        upTitle()
    }

    fun loadCompanionSessionFromDrawer(companionId: String, sessionId: String) {
        // The session is opened only if it still belongs to that companion; otherwise the tap does
        // nothing.
        if (AiChatSession.load(sessionId)?.companionId == companionId) loadSessionFromDrawer(sessionId)
    }

    fun startNewChatFromDrawer(companionId: String) {
        viewModel.newSession(companionId)
        upTitle()
    }

    fun showCompanionActions(config: AiChatCompanionConfig) {
        AlertDialog.Builder(this)
            .setTitle(config.name)
            .setItems(arrayOf(getString(R.string.ai_new_chat), getString(R.string.delete))) { _, which ->
                if (which == 0) startNewChatFromDrawer(config.id) else {
                    // Item 1 removes the companion from the list and from disk. Its stored
                    // sessions are not deleted here.
                    companions = companions.filter { it.id != config.id }
                    AiChatCompanionConfig.saveAll(companions)
                    // When the open chat belongs to the removed companion, a plain session without
                    // a companion replaces it.
                    if (viewModel.session.companionId == config.id) startNewChatFromMenu()
                }
            }
            .show()
    }

    fun confirmDeleteHistorySession(session: AiChatSession) {
        alert(R.string.delete, R.string.ai_delete_session_msg) {
            positiveButton(R.string.ok) {
                // The file is removed first, so a later refresh or new session no longer finds it.
                AiChatSession.delete(session.id)
                // the open session gone, a new chat with the same companion takes its place
                if (viewModel.session.id == session.id) viewModel.newSession(session.companionId) else viewModel.refresh()
                upTitle()
            }
            negativeButton(R.string.cancel)
        }
    }

    fun showAddCompanionDialog() {
        pickingCompanion = true
    }

    /** The characters of one book. */
    class CharacterPickGroup(val key: String, val label: String, val characters: List<BookCharacter>)

    /**
     * One chip of the role filter: the lowest role level it admits, and its display label.
     */
    class CharacterRoleFilter(val roleLevel: Int, val label: String)

    /** The highest role level of the group, so its leading characters show first. */
    fun bestRoleFor(group: CharacterPickGroup): Int = group.characters.maxOfOrNull { it.roleLevel } ?: 0

    private fun addCompanion(group: CharacterPickGroup?, character: BookCharacter) {
        // A character already added is matched by id and its existing companion is reused, so
        // picking the same character twice adds no duplicate.
        val existing = companions.firstOrNull { it.characterId == character.id.toString() }
        // The description joins the non-blank fields with a full-width semicolon. For example,
        // identity "A", a blank personality and biography "B" give "A；B".
        val config = existing ?: AiChatCompanionConfig(
            name = character.name,
            bookKey = group?.key ?: character.bookUrl,
            characterId = character.id.toString(),
            description = listOf(character.identity, character.personality, character.biography).filter { it.isNotBlank() }
                .joinToString("；"),
        ).also {
            // Only a newly created companion is added and saved; a reused one is left as it is.
            companions = companions + it
            AiChatCompanionConfig.saveAll(companions)
        }
        // In both cases a fresh chat with that companion is started.
        startNewChatFromDrawer(config.id)
    }

    /** Pick a book, then one of its characters (by role level) to chat with as a companion. */
    @Composable
    private fun CharacterPickerDialog(onDismiss: () -> Unit) {
        // Built once per time the dialog is shown. It keeps only books that have characters, so
        // every group in the grid has at least one character.
        val groups = remember {
            appDb.bookDao.getAll().mapNotNull { book ->
                val key = book.characterBookKey()
                appDb.bookCharacterDao.characters(key).takeIf { it.isNotEmpty() }?.let { CharacterPickGroup(key, book.name, it) }
            }.sortedWith(CharacterPickGroupLabelComparator())
        }
        // Null shows the book grid, and a chosen group switches the dialog to that book's
        // characters.
        val selectedGroup = remember { mutableStateOf<CharacterPickGroup?>(null) }
        // The minimum role level shown. Zero shows every level from zero up.
        val selectedRole = remember { mutableIntStateOf(0) }
        // The character ids that are already companions, so their rows can be marked as added.
        val added = companions.map { it.characterId }.toSet()
        androidx.compose.material3.AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(selectedGroup.value?.label ?: getString(R.string.ai_add_companion)) },
            text = {
                val group = selectedGroup.value
                if (group == null) {
                    // With no groups, a notice is shown above the empty grid.
                    if (groups.isEmpty()) Text(getString(R.string.ai_no_characters))
                    val content = GroupGridItem(groups, this@AiChatActivity, selectedGroup, selectedRole)
                    // Two columns, with height capped at 400dp so the dialog can scroll. Each item
                    // is keyed by its book key.
                    LazyVerticalGrid(GridCells.Fixed(2), Modifier.heightIn(max = 400.dp)) {
                        items(groups.size, key = { groups[it].key }) { content(this, it) }
                    }
                } else Column {
                    // One chip per distinct level, highest first. For example, levels 2, 0, 3, 2
                    // give chips for 3, 2 and 0.
                    val filters = group.characters.map { it.roleLevel }.distinct().sortedDescending()
                        .map { CharacterRoleFilter(it, roleLabel(it)) }
                    val chips = RoleFilterItem(filters, this@AiChatActivity, selectedRole)
                    LazyRow { items(filters.size) { chips(this, it) } }
                    // Keeps characters at or above the chosen level. With chips 3, 2 and 0,
                    // choosing 2 shows levels 3 and 2.
                    val characters = group.characters.filter { it.roleLevel >= selectedRole.intValue }
                        .sortedWith(BookCharacterRoleLevelComparator())
                    // Row taps go to addCompanion with the current group, and onDismiss is passed
                    // in with them.
                    val rows = CharacterPickItem(characters, this@AiChatActivity, added, ::addCompanion, group, onDismiss)
                    LazyColumn(Modifier.heightIn(max = 360.dp)) { items(characters.size) { rows(this, it) } }
                }
            },
            confirmButton = { TextButton(onClick = onDismiss) { Text(getString(R.string.cancel)) } },
        )
    }

    /**
     * For example, level 5 reads as lead and level 0 or below as extra.
     */
    private fun roleLabel(level: Int) = when {
        level >= 3 -> getString(R.string.ai_role_lead)
        level == 2 -> getString(R.string.ai_role_major)
        level == 1 -> getString(R.string.ai_role_minor)
        else -> getString(R.string.ai_role_extra)
    }

    @Composable
    fun CharacterPickRowV2(character: BookCharacter, added: Boolean, onClick: () -> Unit) {
        Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(character.name, fontSize = 15.sp)
                // A character with a blank identity shows its role label instead.
                Text(character.identity.ifBlank { roleLabel(character.roleLevel) }, fontSize = 12.sp, maxLines = 1)
            }
            // Shown only for characters that are already companions.
            if (added) Text(getString(R.string.ai_companion_added), fontSize = 12.sp)
        }
    }

    @Composable
    fun CharacterBookGridCardV2(group: CharacterPickGroup, onClick: () -> Unit) {
        // The outer 4dp padding sits outside the clickable area, and the inner 10dp sits inside
        // it, so the gap between cards does not react to taps.
        Column(Modifier.padding(4.dp).fillMaxWidth().clickable(onClick = onClick).padding(10.dp)) {
            Text(group.label, fontSize = 15.sp, maxLines = 2)
            Text(getString(R.string.ai_character_count, group.characters.size), fontSize = 12.sp)
        }
    }

    @Composable
    fun CharacterRoleFilterChipV2(filter: CharacterRoleFilter, selected: Boolean, onClick: () -> Unit) {
        // End padding spaces the chips in the row.
        FilterChip(selected = selected, onClick = onClick, label = { Text(filter.label) }, modifier = Modifier.padding(end = 6.dp))
    }
}
