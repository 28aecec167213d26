/*
 * Checks the selection menu's 分享图片 action, which renders the selected note with the applied
 * template into a preview overlay on the activity's decor view. renderSelection shelves a
 * one-chapter book, selects a phrase, taps the menu item and polls until the overlay has a result
 * file. The first test works the overlay's 保存, 分享 and 关闭 buttons. The second swaps in a WebView
 * shadow that runs a self-capturing template's render() call and posts a fixed 3×7 PNG back
 * through the page's bridge. Each test ends by clearing the reader and database.
 */
package io.legado.app.ui.book.read

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Base64
import android.webkit.ValueCallback
import android.webkit.WebView
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import io.legado.app.data.entities.Book
import io.legado.app.databinding.PopupActionMenuBinding
import io.legado.app.help.config.ShareNoteTemplateManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The selection menu's "分享图片" renders the note with the applied template; the picture is saved and shared. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareNoteImageTest {

    /** Opens a book, selects the note and taps 分享图片; the overlay once its picture is there. */
    private fun renderSelection(): Pair<ReadBookActivity, ShareNotePreviewOverlay> {
        val book = Book(bookUrl = "local://摘录.txt", origin = "local", name = "摘录", author = "某人")
        shelveLocalBook(book, "第1章\n山中何事？松花酿酒，春水煎茶。")
        val activity = openReader(book.bookUrl).get()
        // The selection is set directly rather than by touch. The position arguments are 0, 0.
        activity.onTextSelected("松花酿酒，春水煎茶。", 0, 0)
        val items = PopupActionMenuBinding.bind(activity.textActionMenu.contentView).recyclerView
        items.measure(0, 0)
        items.layout(0, 0, 1000, 100)
        // Child 4 is 分享图片 in the selection menu.
        items.getChildAt(4).performClick()
        // The overlay is added as a direct child of the decor view, and exactly one is expected.
        val overlay = (activity.window.decorView as ViewGroup).children.filterIsInstance<ShareNotePreviewOverlay>().single()
        val looper = shadowOf(Looper.getMainLooper())
        // Up to 1000 rounds, each advancing the looper by 200 ms and sleeping 10 ms, stop once the
        // overlay has a result. If none arrives, result stays null and the callers' !! fails.
        repeat(1000) { if (overlay.result == null) looper.idleFor(Duration.ofMillis(200)).also { Thread.sleep(10) } }
        return activity to overlay
    }

    @Test
    fun selectionRenderedAsAnImageIsSavedAndShared() {
        val (activity, overlay) = renderSelection()
        val looper = shadowOf(Looper.getMainLooper())
        assertTrue(ShareNoteImageRenderer.isUsablePng(overlay.result!!.file))
        assertTrue(overlay.children.filterIsInstance<android.widget.ImageView>().single().drawable != null)
        // The buttons are TextViews one level inside the overlay's child ViewGroups, found by
        // their text.
        fun button(text: String) = overlay.children.filterIsInstance<ViewGroup>()
            .flatMap { it.children }.filterIsInstance<TextView>().first { it.text == text }
        button("保存").performClick()
        val saved = overlay.result!!.file
        // The file is saved in a shareNotes directory, and the toast names its full path.
        assertEquals("shareNotes", saved.parentFile!!.name)
        assertEquals("已保存到 ${saved.path}", ShadowToast.getTextOfLatestToast())
        button("分享").performClick()
        // Sharing starts a chooser, and the intent it wraps in EXTRA_INTENT carries the PNG type.
        val shared = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", shared.type)
        button("关闭").performClick()
        assertTrue((activity.window.decorView as ViewGroup).children.none { it is ShareNotePreviewOverlay })
        // Lets posted work from the close run before the activity finishes.
        looper.idle()
        activity.finish()
    }

    /**
     * Robolectric's WebView runs no page (no HTML, CSS or script, and it draws nothing): this one
     * finishes loading and plays a self-capturing template's script, whose render() posts its
     * own picture through the page's ShareNoteBridge.
     */
    @Implements(WebView::class)
    class SelfCapturingPage : ShadowWebView() {
        @Implementation
        override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
            // Reports the page as loaded, so the renderer goes on to run its script.
            performSuccessfulPageLoadClientCallbacks()
        }

        @Implementation
        override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
            super.evaluateJavascript(script, callback)
            // Scripts other than a render() call are only passed to the base shadow.
            if (script?.contains("render(") != true) return
            scripts += script
            val png = java.io.ByteArrayOutputStream()
            // A 3×7 bitmap encoded as PNG, a size the test can recognise in the result.
            Bitmap.createBitmap(3, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
            (getJavascriptInterface("ShareNoteBridge") as ShareNoteImageRenderer.CaptureBridge)
                .postPng(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
        }

        companion object {
            /**
             * Kept in the companion so the test can read the scripts the shadow saw.
             */
            val scripts = arrayListOf<String>()
        }
    }

    @Test
    @Config(shadows = [SelfCapturingPage::class])
    fun aTemplateThatCapturesItselfGivesItsOwnPicture() {
        // The template's render() hands its own capture to ShareNoteBridge.postPng, which marks it
        // as a self-capturing template.
        val html = "<html><head><title>自绘</title></head><body><script>function render(p){" +
            "ShareNoteBridge.postPng(capture(p))}</script></body></html>"
        ShareNoteTemplateManager.apply(ShareNoteTemplateManager.importHtml(html))
        val overlay = renderSelection().second
        val picture = overlay.result!!.file.inputStream().use(BitmapFactory::decodeStream)
        // The 3×7 size shows that the saved picture is the one the page posted.
        assertEquals(3 to 7, picture.width to picture.height)
        // The render script carried the selected text. The script itself is the assertion message.
        assertTrue(SelfCapturingPage.scripts.single(), "松花酿酒，春水煎茶。" in SelfCapturingPage.scripts.single())
    }

    @After
    fun clear() {
        clearReader()
    }
}
