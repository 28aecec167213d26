/*
 * Tests AI image generation from the chat and the image gallery. A provider pointing at the local
 * AiServer is added through AiImageProviderEditActivity; it then becomes the current one. Images
 * come either from a chat tool call or from AiImageService.generateAndStore, and
 * AiImageGalleryManager stores their records and files. The tests check the preview dialog's
 * favourite, rename and delete actions, a JS-rule provider, searching, filtering and batch
 * deletion in the gallery, and the cleanup of expired temporary images.
 */
package io.legado.app.ui.main.ai

import ai.AiServer
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.test.core.app.ActivityScenario
import io.legado.app.help.ai.AiImageGalleryManager
import io.legado.app.help.ai.AiImageService
import io.legado.app.help.config.AppConfig
import io.legado.app.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AiImageGalleryTest {

    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = AiServer(0)

    @Before
    fun setUp() {
        chatWithStandIn(server)
    }

    @After
    fun tearDown() = server.close()

    /** Adds an image provider through its edit screen, as the AI settings' "添加" opens it. */
    private fun addProvider(params: String = "") {
        ActivityScenario.launch(AiImageProviderEditActivity::class.java).onActivity {
            it.binding.etName.setText("本机画图")
            it.binding.etBaseUrl.setText(server.baseUrl())
            // An empty params string skips the parameters dialog, and the provider is saved with
            // what the form holds.
            if (params.isNotEmpty()) {
                it.binding.btnParams.performClick()
                editDialog(params)
            }
            it.binding.btnSave.performClick()
            // A successful save finishes the edit screen.
            assertTrue(it.isFinishing)
        }
    }

    /** Types [text] into the latest dialog's field and confirms it. */
    private fun editDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // This searches the view tree depth-first and returns the first EditText, or null if there
        // is none; the !! below then fails the test.
        fun find(v: android.view.View): EditText? = v as? EditText
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the handlers the positive button posted before the caller checks their
        // effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(text: String) = compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 30_000)

    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("发送").performClick()
        // A tool call is expected, so the helper waits for its result and then for 发送 to mark the
        // end of the request.
        waitFor("工具返回：")
        waitFor("发送")
    }

    @Test
    fun anImageGeneratedInTheChatIsStoredAndItsPreviewChangesIt() {
        addProvider()
        // The first added provider becomes the current one.
        assertEquals("本机画图", AppConfig.aiCurrentImageProvider!!.name)
        val scenario = openChat()
        send("""generateImage {"prompt":"月下的猫"}""")
        val image = runBlocking { AiImageGalleryManager.listImages() }.single()
        assertEquals("月下的猫", image.prompt)
        // An image made from the chat is stored as temporary at first.
        assertTrue(image.temporary)
        // The server's picture is 64 pixels wide.
        assertEquals(64, BitmapFactory.decodeFile(image.localPath).width)
        // the reply's image card opens the preview
        compose.onNodeWithText("月下的猫").performClick()
        scenario.onActivity { activity ->
            waitFor { activity.supportFragmentManager.fragments.any { it is AiImagePreviewDialog } }
            val preview = activity.supportFragmentManager.fragments.filterIsInstance<AiImagePreviewDialog>().single()
            val view = preview.requireView()
            assertEquals("月下的猫", view.requireViewById<TextView>(io.legado.app.R.id.tv_title).text.toString())
            view.requireViewById<TextView>(io.legado.app.R.id.btn_favorite).performClick()
            // The label only changes once the favourite is saved, so waiting on it orders the
            // check on the stored image.
            waitFor { view.requireViewById<TextView>(io.legado.app.R.id.btn_favorite).text.toString() == "取消收藏" }
            assertTrue(runBlocking { AiImageGalleryManager.getImage(image.id) }!!.favorite)
            assertEquals("取消收藏", view.requireViewById<TextView>(io.legado.app.R.id.btn_favorite).text.toString())
            view.requireViewById<TextView>(io.legado.app.R.id.btn_rename).performClick()
            editDialog("猫")
            waitFor { view.requireViewById<TextView>(io.legado.app.R.id.tv_title).text.toString() == "猫" }
            assertEquals("猫", view.requireViewById<TextView>(io.legado.app.R.id.tv_title).text.toString())
            view.requireViewById<TextView>(io.legado.app.R.id.btn_delete).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { runBlocking { AiImageGalleryManager.listImages() }.isEmpty() }
        }
        assertTrue(runBlocking { AiImageGalleryManager.listImages() }.isEmpty())
        assertFalse(File(image.localPath).exists())
    }

    @Test
    fun withoutACurrentProviderTheToolReportsIt() {
        openChat()
        send("""generateImage {"prompt":"山"}""")
        // Without a current image provider, the tool's result asks for one, and nothing is stored.
        waitFor("请选择可用生图模型")
        assertTrue(runBlocking { AiImageGalleryManager.listImages() }.isEmpty())
    }

    @Test
    fun theResponsesModeAndTheStylePromptReachTheEndpoint() {
        // The parameters choose the "responses" endpoint instead of the default one.
        addProvider("""{"endpoint":"responses"}""")
        val provider = AppConfig.aiCurrentImageProvider!!
        // The provider list is replaced with a copy that carries a style prompt.
        AppConfig.aiImageProviders = listOf(provider.copy(stylePrompt = "水墨"))
        val image = runBlocking { AiImageService.generateAndStore("竹林") }
        assertEquals("竹林", image.prompt)
        assertNotNull(BitmapFactory.decodeFile(image.localPath))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aJsRuleProviderDrawsTheChatsImage() {
        ActivityScenario.launch(AiImageProviderEditActivity::class.java).onActivity {
            // One tap switches the provider type to a JS rule.
            it.binding.tvType.performClick()
            assertEquals("类型：JS 规则", it.binding.tvType.text.toString())
            it.binding.etName.setText("本机规则")
            it.binding.etBaseUrl.setText(server.baseUrl())
            it.binding.btnScript.performClick()
            // The rule builds the request URL from baseUrl and the encoded prompt, and fetches it
            // with java.ajax.
            editDialog("""java.ajax(baseUrl + "/images/generations?prompt=" + encodeURIComponent(prompt))""")
            it.binding.btnSave.performClick()
            assertTrue(it.isFinishing)
        }
        assertEquals("本机规则", AppConfig.aiCurrentImageProvider!!.name)
        openChat()
        send("""generateImage {"prompt":"雪中的狐"}""")
        val image = runBlocking { AiImageGalleryManager.listImages() }.single()
        assertEquals("雪中的狐", image.prompt)
        // the stand-in's picture for this prompt: its colour comes from the prompt
        val bitmap = File(image.localPath).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Masking with 0xFFFFFF compares only the RGB part. Pixel (63, 0) is the top-right corner
        // of the 64-pixel-wide picture.
        assertEquals("雪中的狐".hashCode() and 0xFFFFFF, bitmap.getPixel(63, 0) and 0xFFFFFF)
        compose.onNodeWithText("雪中的狐").assertExists()
    }

    @Test
    fun theGallerySearchesFiltersAndDeletesInBatches() {
        addProvider()
        runBlocking {
            // Three images are stored, and only 白云 is then marked as favourite.
            listOf("红花", "白云", "红叶").forEach { AiImageService.generateAndStore(it) }
            AiImageGalleryManager.setFavorite(AiImageGalleryManager.listImages(query = "白云").single().id, true, null)
        }
        val scenario = openChat()
        compose.onNodeWithText("菜单").performClick()
        compose.onNodeWithText("图库").performClick()
        lateinit var intent: Intent
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        ActivityScenario.launch<AiImageGalleryActivity>(intent).onActivity { gallery ->
            waitFor { gallery.binding.recyclerView.adapter!!.itemCount == 3 }
            val list = gallery.binding.recyclerView
            // Only child views that have been laid out are read, so callers measure and lay out
            // the list first.
            fun names() = (0 until list.childCount).map { list.getChildAt(it).requireViewById<TextView>(io.legado.app.R.id.tv_name).text.toString() }
            assertEquals(3, list.adapter!!.itemCount)
            gallery.binding.etSearch.setText("红")
            // The list is laid out on every check, so that the visible children reflect the
            // filtered results for "红".
            waitFor { list.measure(0, 0); list.layout(0, 0, 1000, 2000); names().toSet() == setOf("红花", "红叶") }
            gallery.binding.etSearch.setText("")
            waitFor { list.adapter!!.itemCount == 3 }
            // the favourites filter
            (0 until gallery.binding.filterContainer.childCount).map { gallery.binding.filterContainer.getChildAt(it) as TextView }
                .first { it.text == "收藏" }.performClick()
            waitFor { list.adapter!!.itemCount == 1 }
            assertEquals(1, list.adapter!!.itemCount)
            // The first filter chip brings back all three images.
            gallery.binding.filterContainer.getChildAt(0).performClick()
            waitFor { list.adapter!!.itemCount == 3 }
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            // a long press starts the batch bar; select all and delete
            list.getChildAt(0).performLongClick()
            assertTrue(gallery.binding.batchBar.isShown)
            gallery.binding.btnBatchSelectAll.performClick()
            // Select all picks every image, so the count reads 3.
            assertEquals("已选 3 张", gallery.binding.tvBatchCount.text.toString())
            gallery.binding.btnBatchDelete.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // After the confirmed delete the list is empty and the empty view is shown.
            waitFor { list.adapter!!.itemCount == 0 && gallery.binding.tvEmpty.isShown }
        }
    }

    @Test
    fun expiredTemporaryImagesAreCleanedUpAndKeptOnesStay() {
        addProvider()
        runBlocking {
            val kept = AiImageService.generateAndStore("留下")
            // The favourite is kept, while the second image stays temporary.
            AiImageGalleryManager.setFavorite(kept.id, true, null)
            val gone = AiImageService.generateAndStore("过期")
            val fresh = System.currentTimeMillis()
            // At the current time neither image is older than the keep window, so nothing is
            // removed.
            assertEquals(0, AiImageGalleryManager.cleanupExpiredTemporary(fresh))
            // One second past TEMPORARY_KEEP_MILLIS, only the temporary image expires. It is
            // removed, and the favourite stays.
            assertEquals(1, AiImageGalleryManager.cleanupExpiredTemporary(fresh + AiImageGalleryManager.TEMPORARY_KEEP_MILLIS + 1000))
            assertEquals(listOf("留下"), AiImageGalleryManager.listImages().map { it.prompt })
            assertFalse(File(gone.localPath).exists())
        }
    }
}
