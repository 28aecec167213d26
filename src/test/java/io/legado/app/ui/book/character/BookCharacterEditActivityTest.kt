/*
 * Tests the character editor reached from a book's info screen, with AI image generation served by
 * a local AiServer. setUp clears the database, inserts one local book, and saves a single image
 * provider pointed at the server's baseUrl as the current one; tearDown closes the server and
 * clears the tables again. openEditor walks from the info screen to the character manager and its
 * add button, then builds the editor from the intent the manager started. Each test fills in the
 * name, picks an avatar or a voice, saves, and reads back the single character stored under the
 * book's characterBookKey.
 */
package io.legado.app.ui.book.character

import ai.AiServer
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import io.legado.app.help.ai.AiImageGalleryManager
import io.legado.app.help.ai.AiImageService
import io.legado.app.help.book.characterBookKey
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.book.info.BookInfoActivity
import io.legado.app.ui.main.ai.AiImageProviderConfig
import io.legado.app.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The character editor, from the book info's characters: avatars generated through the stand-in or picked from the gallery. */
@RunWith(RobolectricTestRunner::class)
class BookCharacterEditActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Port 0 lets the server take a free port, and baseUrl() is read from it in setUp.
     */
    private val server = AiServer(0)
    private val book = Book(bookUrl = "local://雪中.txt", origin = "local", name = "雪中", author = "烽火")

    @Before
    fun setUp() {
        appDb.clearAllTables()
        appDb.bookDao.insert(book)
        // This is the only configured provider, so every image generated in these tests goes to
        // the local server.
        val provider = AiImageProviderConfig(name = "本机画图", baseUrl = server.baseUrl())
        AppConfig.aiImageProviders = listOf(provider)
        AppConfig.aiCurrentImageProviderId = provider.id
    }

    @After
    fun tearDown() {
        server.close()
        appDb.clearAllTables()
    }

    /**
     * Depth-first search for the first TextView whose text equals the argument exactly, or null
     * when none does.
     */
    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /** Book info → the characters row → the manager's "添加": the editor for a new character of the book. */
    private fun openEditor() {
        val info = Robolectric.buildActivity(BookInfoActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), BookInfoActivity::class.java).putExtra("bookUrl", book.bookUrl)).setup().get()
        // The row label includes the character count, read from the database on each call, so it
        // matches whatever the book already holds.
        waitFor { info.window.decorView.find("角色 · ${appDb.bookCharacterDao.characters(book.characterBookKey()).size} 个") != null }
        info.window.decorView.find("角色 · ${appDb.bookCharacterDao.characters(book.characterBookKey()).size} 个")!!.performClick()
        // Built from the intent the info screen started, so the manager gets the book's extras.
        val manage = Robolectric.buildActivity(BookCharacterManageActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        waitFor { compose.onAllNodesWithText("添加").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("添加").performClick()
        // The manager starts the editor for a result; only its intent is needed to build the
        // editor here.
        val next = shadowOf(manage).nextStartedActivityForResult.intent
        editor = Robolectric.buildActivity(BookCharacterEditActivity::class.java, next).setup().get()
        // Waits until an editable node with the name label exists, which happens once the editor's
        // form is shown.
        waitFor { compose.onAllNodes(hasSetTextAction() and hasText("角色名")).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Assigned by openEditor from the built editor activity.
     */
    private lateinit var editor: BookCharacterEditActivity

    private fun dialogEdit(): EditText {
        // Finds the first EditText depth first under the latest dialog's decor view; the non-null
        // assertion fails the test if the dialog has none.
        fun find(v: View): EditText? = v as? EditText
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(ShadowDialog.getLatestDialog().window!!.decorView)!!
    }

    @Test
    fun aGeneratedAvatarIsSavedToTheCharacter() {
        openEditor()
        compose.onNode(hasSetTextAction() and hasText("角色名")).performTextInput("徐凤年")
        compose.onNodeWithText("生成头像").performClick()
        dialogEdit().setText("银发少年，佩刀")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The generated image is stored in the gallery, so a non-empty gallery tells that the
        // request has finished.
        waitFor { runBlocking { AiImageGalleryManager.listImages() }.isNotEmpty() }
        // Waits up to 30 s for the generate button to be shown again before saving.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("生成头像")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("保存").performScrollTo().performClick()
        waitFor { appDb.bookCharacterDao.characters(book.characterBookKey()).isNotEmpty() }
        val character = appDb.bookCharacterDao.characters(book.characterBookKey()).single()
        val image = runBlocking { AiImageGalleryManager.listImages() }.single()
        assertEquals("徐凤年", character.name)
        // The avatar is the gallery image's local path, and the image keeps the prompt, the
        // character_avatar type and the favorite flag.
        assertEquals(image.localPath, character.avatar)
        assertEquals("银发少年，佩刀", image.prompt)
        assertEquals("character_avatar", image.imageType)
        assertTrue(image.favorite)
    }

    @Test
    fun anAvatarPickedFromTheGalleryFilteredByText() {
        // Two images are stored before the editor opens, so the picker holds one that matches the
        // filter text and one that does not.
        val (kept, other) = runBlocking { listOf("红衣女子", "青衫剑客").map { AiImageService.generateAndStore(it) } }
        openEditor()
        compose.onNode(hasSetTextAction() and hasText("角色名")).performTextInput("姜泥")
        // Keeps the current dialog so that the wait below can tell when the picker dialog has
        // replaced it.
        val before = ShadowDialog.getLatestDialog()
        compose.onNodeWithText("从图库选择").performClick()
        waitFor { ShadowDialog.getLatestDialog() !== before }
        // The filter text matches only the first prompt, so the grid's adapter should hold just
        // that image.
        dialogEdit().setText("红衣")
        fun list(v: View): RecyclerView? = v as? RecyclerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        val grid = list(ShadowDialog.getLatestDialog().window!!.decorView)!!
        assertEquals(listOf(kept.id), (grid.adapter as BookCharacterEditActivity.GalleryAvatarAdapter).items.map { it.id })
        // A RecyclerView creates its children only after measure and layout, so the grid is laid
        // out by hand before its first child is clicked.
        grid.measure(0, 0); grid.layout(0, 0, 900, 900)
        grid.getChildAt(0).performClick()
        // Picking an image marks it as a favorite, and the test waits for that before saving.
        waitFor { runBlocking { AiImageGalleryManager.getImage(kept.id) }!!.favorite }
        compose.onNodeWithText("保存").performScrollTo().performClick()
        waitFor { appDb.bookCharacterDao.characters(book.characterBookKey()).isNotEmpty() }
        assertEquals(kept.localPath, appDb.bookCharacterDao.characters(book.characterBookKey()).single().avatar)
        assertTrue(runBlocking { AiImageGalleryManager.getImage(kept.id) }!!.favorite)
        // The image left unpicked must not be marked favorite.
        assertTrue(!runBlocking { AiImageGalleryManager.getImage(other.id) }!!.favorite)
    }

    @Test
    fun aVoicePickedForTheCharacterIsSavedWithIt() {
        // An HTTP TTS engine with id 7 gives the voice picker one entry; its URL template takes
        // the text to speak.
        appDb.httpTTSDao.insert(HttpTTS(7L, "本机引擎", "/tts?text={{speakText}}"))
        openEditor()
        compose.onNode(hasSetTextAction() and hasText("角色名")).performTextInput("徐凤年")
        // Scrolls the voice row into view, whose label shows the follow-the-engine choice until a
        // voice is picked.
        compose.onNodeWithText("朗读声音：跟随朗读引擎").performScrollTo()
        compose.onNodeWithText("选择声音").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("本机引擎").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("本机引擎").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("默认声音").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("默认声音").performClick()
        // After the engine and its default voice are chosen, the row label shows that voice before
        // anything is saved.
        compose.onNodeWithText("朗读声音：默认声音").assertExists()
        compose.onNodeWithText("保存").performScrollTo().performClick()
        waitFor { appDb.bookCharacterDao.characters(book.characterBookKey()).isNotEmpty() }
        val saved = appDb.bookCharacterDao.characters(book.characterBookKey()).single().speechRouteJson
        // The route is saved as JSON and decodes to an HTTP route whose id is the engine id as a
        // string.
        assertEquals(SpeechRoute(SpeechRoute.TYPE_HTTP, "7"), GSON.fromJsonObject<SpeechRoute>(saved).getOrThrow())
    }
}
