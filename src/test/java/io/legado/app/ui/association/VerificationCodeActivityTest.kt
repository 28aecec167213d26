/*
 * Checks the captcha round trip. A background thread calls
 * SourceVerificationHelp.getVerificationResult, which starts VerificationCodeActivity and returns
 * only after an answer is given. The test launches the recorded intent, waits for the image, types
 * a code and confirms, and the thread receives it. A local HttpServer serves a blank 80×30 PNG as
 * the captcha.
 */
package io.legado.app.ui.association

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.test.core.app.ActivityScenario
import com.sun.net.httpserver.HttpServer
import io.legado.app.help.source.SourceVerificationHelp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import kotlin.concurrent.thread

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class VerificationCodeActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theTypedCodeReachesTheSourceThatAsked() {
        // ImageIO writes a real PNG, so the image request gets decodable bytes.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/captcha.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { o -> o.write(png) } }
            start()
        }
        val imageUrl = "http://127.0.0.1:${server.address.port}/captcha.png"
        var code: String? = null
        // The call gets its own thread because it waits for the typed answer. code is read only
        // after join.
        val source = thread { code = SourceVerificationHelp.getVerificationResult("http://site.test", imageUrl, "测试站", 0) }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        // Polls every 20 ms until Robolectric records the started activity. The Elvis branch
        // sleeps and yields null, so the loop goes on.
        while (intent == null) intent = app.nextStartedActivity ?: null.also { Thread.sleep(20) }
        val scenario = ActivityScenario.launch<VerificationCodeActivity>(intent)
        compose.onNodeWithText("输入验证码 · 测试站").assertExists()
        // The image node's content description is its URL; waiting for it means the captcha was
        // shown.
        compose.waitUntilAtLeastOneExists(hasContentDescription(imageUrl), 30_000)
        compose.onNode(hasSetTextAction()).performTextInput("ab12")
        compose.onNodeWithText("确定").performClick()
        // Waits up to 10 s for the source thread. If it is still waiting, code stays null and the
        // assertion fails.
        source.join(10_000)
        server.stop(0)
        assertEquals("ab12", code)
        scenario.onActivity { assertEquals(true, it.isFinishing) }
    }
}
