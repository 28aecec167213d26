/*
 * Edits one book character through a Compose form backed by a Draft of snapshot-state fields.
 * onCreate reads the intent extras, shows the form at once, loads the character on the IO
 * dispatcher and copies its fields into the draft, which the Editor composable reads and writes.
 * Nothing is stored until save() passes the trimmed name to saveCharacter and, on success,
 * finishes with RESULT_OK. The three avatar sources (a generation prompt, the gallery picker, a
 * typed URL) each end by writing draft.avatar, which the avatar preview redraws from. The voice
 * picker writes the chosen SpeechRoute as JSON into draft.speechRouteJson.
 */
package io.legado.app.ui.book.character

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.remember
import io.legado.app.help.readaloud.speech.SpeechEmotion
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.help.readaloud.speech.SpeechVoiceCatalogRepository
import io.legado.app.help.readaloud.speech.SpeechVoiceEngineGroup
import io.legado.app.help.readaloud.speech.SpeechVoiceOption
import io.legado.app.ui.book.read.config.EnginePickerItemContent
import io.legado.app.ui.book.read.config.SpeakerPickerItemContent
import io.legado.app.ui.book.read.config.speechVoicePickerColors
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.showComposeDialog
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.legado.app.R
import io.legado.app.data.entities.AiGeneratedImage
import io.legado.app.data.entities.BookCharacter
import io.legado.app.help.ai.AiImageGalleryManager
import io.legado.app.help.character.BookCharacterProfileMeta
import io.legado.app.help.glide.ImageLoader
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Edits a character of a book (extras "bookUrl", and "characterId" for a stored one; none: a new
 * character): its profile and its avatar, generated from a prompt with the current image provider,
 * picked from the AI gallery, or an online image's URL.
 */
class BookCharacterEditActivity : AppCompatActivity() {

    /** The fields as edited, before save() trims and stores them. */
    class Draft {
        /**
         * Every field is a mutableStateOf delegate, so writing it from onCreate, a dialog callback
         * or a text field recomposes the parts of Editor that read it.
         */
        var name by mutableStateOf("")
        var avatar by mutableStateOf("")
        var gender by mutableStateOf("")
        var age by mutableStateOf("")
        var identity by mutableStateOf("")
        var skills by mutableStateOf("")
        var attributes by mutableStateOf("")
        var appearance by mutableStateOf("")
        var personality by mutableStateOf("")
        var biography by mutableStateOf("")
        /**
         * Holds a SpeechRoute serialized by GSON; text that does not parse shows as no voice in
         * the Editor.
         */
        var speechRouteJson by mutableStateOf("")
        /**
         * 0, 1 and 2 are the minor, major and lead chips of the Editor; a tap on a chip sets this
         * to its level.
         */
        var roleLevel by mutableStateOf(0)
    }

    /**
     * Lazy so the intent is read only on first use, when the activity has one; a missing extra
     * gives an empty string.
     */
    val bookUrl by lazy { intent.getStringExtra("bookUrl").orEmpty() }
    /**
     * 0L when the extra is absent.
     */
    val characterId by lazy { intent.getLongExtra("characterId", 0L) }
    /**
     * Set from the "bookKey" extra in onCreate; startIntent always puts that extra.
     */
    var characterBookKey = ""
    /**
     * A default instance until the load started in onCreate returns and replaces it.
     */
    var character = BookCharacter()
    val draft = Draft()
    /**
     * Snapshot state so the generate button disables itself and changes its label while a request
     * runs; generateAvatar also checks it to refuse a second request.
     */
    private var generating by mutableStateOf(false)
    /**
     * Kept so that reopening the prompt dialog shows the prompt last sent instead of the default
     * built from name and appearance.
     */
    private var lastPrompt = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        characterBookKey = intent.getStringExtra("bookKey").orEmpty()
        // The form is shown before the load finishes, so it first shows the empty draft and fills
        // in when the coroutine below copies the loaded fields.
        setContentView(ComposeView(this).apply { setContent { Editor() } })
        lifecycleScope.launch {
            // Only the load runs on the IO dispatcher; lifecycleScope resumes on the main thread,
            // where the draft fields are then written.
            character = withContext(Dispatchers.IO) { loadCharacter() }
            draft.name = character.name
            draft.avatar = character.avatar
            draft.gender = character.gender
            // Age gets its own field: it is taken out of the stored attributes by ageOf, and the
            // attributes field is filled from mergeAgeIntoAttributes called with an empty age.
            draft.age = BookCharacterProfileMeta.ageOf(character.attributes)
            draft.identity = character.identity
            draft.skills = character.skills
            draft.attributes = BookCharacterProfileMeta.mergeAgeIntoAttributes("", character.attributes)
            draft.appearance = character.appearance
            draft.personality = character.personality
            draft.biography = character.biography
            draft.speechRouteJson = character.speechRouteJson
            draft.roleLevel = character.roleLevel
        }
    }

    fun save() {
        // A name that trims to empty shows a toast and launches nothing.
        val name = draft.name.trim()
        if (name.isEmpty()) {
            toastOnUi(R.string.character_name_empty)
            return
        }
        lifecycleScope.launch {
            // A false result is reported as a duplicate name and the activity stays open with the
            // draft intact.
            val saved = withContext(Dispatchers.IO) { saveCharacter(name, System.currentTimeMillis()) }
            if (saved) {
                // Tells the starting activity that a save happened before this one closes.
                setResult(RESULT_OK)
                finish()
            } else {
                toastOnUi(getString(R.string.character_duplicate, name))
            }
        }
    }

    /** Asks for a prompt (the appearance at first) and generates the avatar from it. */
    fun showRegenerateAvatarDialog() {
        val edit = EditText(this).apply {
            // The default prompt joins the non-blank name and appearance with a full-width comma;
            // a name "A" with a blank appearance gives just "A".
            setText(lastPrompt.ifBlank { listOf(draft.name, draft.appearance).filter { it.isNotBlank() }.joinToString("，") })
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.character_avatar_prompt)
            .setView(edit)
            .setPositiveButton(R.string.character_avatar_generate) { _, _ -> generateAvatar(edit.text.toString()) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun generateAvatar(prompt: String) {
        // A blank prompt, or a request already running, is ignored without a message.
        if (prompt.isBlank() || generating) return
        lastPrompt = prompt
        generating = true
        lifecycleScope.launch {
            // On success the avatar becomes the generated image's local path; on failure its
            // message is toasted; either way generating is cleared afterwards.
            generateAvatarResult(prompt)
                .onSuccess { draft.avatar = it.localPath }
                .onFailure { toastOnUi(it.message ?: it.toString()) }
            generating = false
        }
    }

    fun showOnlineAvatarDialog() {
        // Only trimmed text starting with "http" is taken; anything else leaves the avatar
        // unchanged without a message.
        val edit = EditText(this).apply { hint = "https://" }
        AlertDialog.Builder(this)
            .setTitle(R.string.character_avatar_online)
            .setView(edit)
            .setPositiveButton(R.string.ok) { _, _ ->
                edit.text.toString().trim().takeIf { it.startsWith("http") }?.let { draft.avatar = it }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** The gallery's images to pick from, filtered by text and by group; the picked one is kept as a favourite. */
    fun showGalleryAvatarSelector() {
        lifecycleScope.launch {
            // Both lists are read once per opening; every later filter works on this in-memory
            // copy.
            val images = AiImageGalleryManager.listImages()
            val groups = AiImageGalleryManager.groups()
            // Ref boxes give the text watcher, the chip listeners and the filter function one
            // shared, mutable query and group.
            val query = Ref.ObjectRef<String>().apply { element = "" }
            val currentGroupId = Ref.ObjectRef<String?>()
            // Declared before the adapter because its tap callback dismisses the dialog; a tap can
            // only happen after show, by which time it is assigned.
            lateinit var dialog: AlertDialog
            val adapter = GalleryAvatarAdapter { image ->
                dialog.dismiss()
                draft.avatar = image.localPath
                // The avatar is set at once; marking the image as a favourite runs in its own
                // coroutine after the dialog closes.
                lifecycleScope.launch { setGalleryAvatarFavorite(image) }
            }
            val search = EditText(this@BookCharacterEditActivity).apply {
                hint = getString(R.string.ai_image_search_hint)
                addTextChangedListener(BookCharacterEditActivityShowGalleryAvatarPickerTextWatcher(query, adapter, images, currentGroupId))
            }
            val chips = LinearLayout(this@BookCharacterEditActivity)
            (listOf(null to getString(R.string.all)) + groups.map { it.id to it.name }).forEach { (id, label) ->
                chips.addView(TextView(this@BookCharacterEditActivity).apply {
                    text = label
                    setPadding(20, 12, 20, 12)
                    setOnClickListener {
                        currentGroupId.element = id
                        // A chip tap changes the group and refilters with the query as it stands.
                        showGalleryAvatarPickerApplyFilter(adapter, images, currentGroupId, query)
                    }
                })
            }
            val list = RecyclerView(this@BookCharacterEditActivity).apply {
                layoutManager = GridLayoutManager(context, 3)
                this.adapter = adapter
            }
            // With no group and an empty query this first pass fills the grid with every image
            // before the dialog appears.
            showGalleryAvatarPickerApplyFilter(adapter, images, currentGroupId, query)
            dialog = AlertDialog.Builder(this@BookCharacterEditActivity)
                .setTitle(R.string.character_avatar_gallery)
                .setView(LinearLayout(this@BookCharacterEditActivity).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(search)
                    addView(chips)
                    // The grid gets a fixed height of 900 pixels below the search field and chips.
                    addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 900))
                })
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /** The gallery images of the avatar picker; a tap picks one. */
    class GalleryAvatarAdapter(private val onPick: (AiGeneratedImage) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<AiGeneratedImage> = emptyList()
            private set

        fun submit(list: List<AiGeneratedImage>) {
            // The whole list is replaced on each filter, so the adapter redraws every cell.
            items = list
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = ImageView(parent.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // Each cell is 260 pixels tall and fills the width of its grid column.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 260)
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = items[position]
            val view = holder.itemView as ImageView
            view.contentDescription = image.name
            ImageLoader.load(view.context, image.localPath).into(view)
            // The listener is set again on each bind so a recycled view picks the image now at its
            // position.
            view.setOnClickListener { onPick(image) }
        }
    }

    companion object {
        fun startIntent(context: Context, bookUrl: String, bookKey: String, characterId: Long = 0L): Intent =
            Intent(context, BookCharacterEditActivity::class.java)
                .putExtra("bookUrl", bookUrl).putExtra("bookKey", bookKey).putExtra("characterId", characterId)

        /**
         * Keeps images whose group equals the chosen one (any group when null) and whose name,
         * prompt or character name holds the query, ignoring case (any when empty); group "g1"
         * with query "cat" keeps only g1 images mentioning "cat".
         */
        fun showGalleryAvatarPickerApplyFilter(
            adapter: GalleryAvatarAdapter,
            images: List<AiGeneratedImage>,
            currentGroupId: Ref.ObjectRef<String?>,
            query: Ref.ObjectRef<String>
        ) {
            val text = query.element.orEmpty()
            adapter.submit(images.filter { image ->
                (currentGroupId.element == null || image.groupId == currentGroupId.element) &&
                    (text.isEmpty() || listOf(image.name, image.prompt, image.characterName).any { it.contains(text, true) })
            })
        }
    }

    @Composable
    private fun Editor() {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AndroidView(
                    factory = { ImageView(it).apply { scaleType = ImageView.ScaleType.CENTER_CROP } },
                    modifier = Modifier.size(72.dp),
                    update = { view -> if (draft.avatar.isBlank()) view.setImageResource(R.drawable.bg_cover_default) else ImageLoader.load(this@BookCharacterEditActivity, draft.avatar).into(view) }
                )
                Column(Modifier.padding(start = 8.dp)) {
                    // Disabled while a generation runs, so only one request is in flight.
                    TextButton(onClick = ::showRegenerateAvatarDialog, enabled = !generating) {
                        Text(getString(if (generating) R.string.character_avatar_generating else R.string.character_avatar_generate))
                    }
                    Row {
                        TextButton(onClick = ::showGalleryAvatarSelector) { Text(getString(R.string.character_avatar_gallery)) }
                        TextButton(onClick = ::showOnlineAvatarDialog) { Text(getString(R.string.character_avatar_online)) }
                    }
                }
            }
            Field(R.string.character_name, draft.name) { draft.name = it }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOf(0 to R.string.character_role_minor, 1 to R.string.character_role_major, 2 to R.string.character_role_lead).forEach { (level, label) ->
                    FilterChip(selected = draft.roleLevel == level, onClick = { draft.roleLevel = level }, label = { Text(getString(label)) })
                }
            }
            Field(R.string.character_gender, draft.gender) { draft.gender = it }
            Field(R.string.character_age, draft.age) { draft.age = it }
            Field(R.string.character_identity, draft.identity) { draft.identity = it }
            Field(R.string.character_appearance, draft.appearance) { draft.appearance = it }
            Field(R.string.character_personality, draft.personality) { draft.personality = it }
            Field(R.string.character_skills, draft.skills) { draft.skills = it }
            Field(R.string.character_attributes, draft.attributes) { draft.attributes = it }
            Field(R.string.character_biography, draft.biography) { draft.biography = it }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Parsed again on each recomposition; an unparsable route shows "none", and a
                // route with a blank toneID shows the default-voice label.
                val route = GSON.fromJsonObject<SpeechRoute>(draft.speechRouteJson).getOrNull()
                Text(
                    getString(R.string.character_voice, route?.let { it.toneID.ifBlank { getString(R.string.speak_voice_default) } }
                        ?: getString(R.string.character_voice_none)),
                    Modifier.weight(1f),
                )
                TextButton(onClick = ::showSpeechVoicePicker) { Text(getString(R.string.character_voice_pick)) }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = ::finish) { Text(getString(R.string.cancel)) }
                TextButton(onClick = ::save) { Text(getString(R.string.character_save)) }
            }
        }
    }

    /** The engines, then the voices of the one tapped; the voice picked speaks the character's lines. */
    fun showSpeechVoicePicker() {
        lifecycleScope.launch {
            val engines = loadSpeechEngines().map { it.group }
            // An unparsable or empty stored route falls back to SpeechRoute("") so both steps have
            // a current route to compare against.
            val current = GSON.fromJsonObject<SpeechRoute>(draft.speechRouteJson).getOrNull() ?: SpeechRoute("")
            // Null is the engine step; once an engine's voices load this holds the engine with its
            // options and the dialog recomposes into the voice step.
            val speakers = mutableStateOf<Pair<SpeechVoiceEngineGroup, List<SpeechVoiceOption>>?>(null)
            showComposeDialog { dismiss ->
                val colors = remember { speechVoicePickerColors() }
                val step = speakers.value
                AppDialogFrame(
                    title = step?.let { getString(R.string.speak_voice_of, it.first.title) } ?: getString(R.string.speak_engine),
                    scrollable = false,
                    actions = { TextButton(onClick = dismiss) { Text(getString(R.string.close)) } },
                ) {
                    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
                        if (step == null) {
                            val content = EnginePickerItemContent(engines, current, colors) { group ->
                                lifecycleScope.launch {
                                    // Voices are loaded in a coroutine; the dialog switches steps
                                    // only when they arrive.
                                    speakers.value = group to SpeechVoiceCatalogRepository.voiceOptions(this@BookCharacterEditActivity, group)
                                }
                            }
                            items(engines.size) { content.invoke(this, it) }
                        } else {
                            val content = SpeakerPickerItemContent(step.second, current, colors, { route ->
                                draft.speechRouteJson = GSON.toJson(route)
                                dismiss()
                            }, SpeechEmotion.NEUTRAL, step.first)
                            items(step.second.size) { content.invoke(this, it) }
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun Field(label: Int, value: String, onChange: (String) -> Unit) {
        // label is a string resource id, resolved with getString on each composition.
        OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(getString(label)) })
    }
}
