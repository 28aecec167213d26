/*
 * Drives OnLineImportActivity from a link or a file and checks the import dialogs for dict,
 * replace and txt toc rules, and the refusal of a loopback link. A local HttpServer on a free port
 * serves the JSON stored in rules by request path. Each test sets the private-network preference,
 * opens the activity and waits for the composed list. It then presses confirm and polls the
 * database until the import lands.
 */
package io.legado.app.ui.association

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import io.legado.app.data.appDb
import io.legado.app.data.entities.DictRule
import io.legado.app.data.entities.ReplaceRule
import io.legado.app.data.entities.TxtTocRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ImportRuleDialogsTest {

    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Maps a request path to a response body. Tests fill it before opening the activity; the
     * handler reads it on the server's thread.
     */
    private val rules = mutableMapOf<String, String>()
    /**
     * Port 0 lets the system pick a free port; url() reads it back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val body = rules[ex.requestURI.path].orEmpty().toByteArray()
            // A path with no entry, or an empty body, answers 404.
            ex.sendResponseHeaders(if (body.isEmpty()) 404 else 200, body.size.toLong().coerceAtLeast(1))
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    /**
     * stop(0) closes the server at once, without waiting for open exchanges.
     */
    @After
    fun tearDown() = server.stop(0)

    private fun allowLocalNetwork(allow: Boolean) = PreferenceManager
        .getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
        .edit { putBoolean("importAllowPrivateNetwork", allow) }

    /**
     * Launches the activity as an outside ACTION_VIEW intent, with the link or file Uri as its
     * data.
     */
    private fun open(uri: Uri) = ActivityScenario.launch<OnLineImportActivity>(
        Intent(ApplicationProvider.getApplicationContext(), OnLineImportActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(uri)
    )

    /** The main looper runs the view models' callbacks, so it is idled while waiting. */
    private fun waitFor(done: () -> Boolean) = compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); done() }

    /**
     * A loopback link on the port the server picked.
     */
    private fun url(path: String) = Uri.parse("http://127.0.0.1:${server.address.port}$path")

    @Test
    fun dictRulesFromALinkImportTheSelection() {
        allowLocalNetwork(true)
        // This local dict rule equals the first served rule, so that rule is listed as existing
        // and starts unselected. The second rule is new.
        appDb.dictRuleDao.insert(DictRule("词典甲", "https://a/{{key}}", "$.a"))
        rules["/dict.json"] = """[{"name":"词典甲","urlRule":"https://a/{{key}}","showRule":"$.a"},
            {"name":"词典乙","urlRule":"https://b/{{key}}","showRule":"$.b"}]"""
        val scenario = open(url("/dict.json"))
        compose.waitUntilAtLeastOneExists(hasText("词典乙"), 30_000)
        compose.onNodeWithText("已有").assertExists()
        compose.onNodeWithText("新增").assertExists()
        // the unchanged rule starts unselected
        compose.onNodeWithText("全选(1/2)").assertExists()
        // Only the new rule is selected. After confirm there are two rows in all, and the activity
        // finishes.
        compose.onNodeWithText("确定").performClick()
        waitFor { appDb.dictRuleDao.getByName("词典乙") != null }
        assertEquals(2, appDb.dictRuleDao.getAll().size)
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun replaceRulesTakeTheAddedGroup() {
        allowLocalNetwork(true)
        // The local rule with id 1 differs in name and replacement from the served id 1, so it is
        // listed as an update. Id 2 is new.
        appDb.replaceRuleDao.insert(ReplaceRule(id = 1, name = "旧名", group = "甲", pattern = "a", replacement = "b"))
        rules["/replace.json"] = """[{"id":1,"name":"新名","group":"甲","pattern":"a","replacement":"c"},
            {"id":2,"name":"二","pattern":"x","replacement":"y"}]"""
        open(url("/replace.json"))
        compose.waitUntilAtLeastOneExists(hasText("新名(甲)"), 30_000)
        compose.onNodeWithText("更新").assertExists()
        compose.onNodeWithText("新增").assertExists()
        // Adds the group 乙 in append mode. Rule 1 keeps 甲 and gains 乙, giving 甲,乙. Rule 2 had no
        // group and gets only 乙.
        compose.onNodeWithText("自定义分组").performClick()
        compose.onNodeWithText("分组名称").performTextInput("乙")
        compose.onNodeWithText("追加分组（不勾选则替换原分组）").performClick()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("确定").performClick()
        waitFor { appDb.replaceRuleDao.findById(2) != null }
        assertEquals("甲,乙", appDb.replaceRuleDao.findById(1)!!.group)
        assertEquals("c", appDb.replaceRuleDao.findById(1)!!.replacement)
        assertEquals("乙", appDb.replaceRuleDao.findById(2)!!.group)
    }

    @Test
    fun txtTocRulesFromAFileOpenedWithTheApp() {
        // The rules come from a file Uri, with no network, so the preference is left as it is.
        appDb.txtTocRuleDao.insert(TxtTocRule(7, "章节", "^第.+章", example = "第一章"))
        val file = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "toc.json")
        // rules without ids each keep their own
        file.writeText("""[{"id":7,"name":"章节","rule":"^第.+章","example":"第一章"},{"name":"卷","rule":"^卷.+"},{"name":"节","rule":"^节.+"}]""")
        open(Uri.fromFile(file))
        compose.waitUntilAtLeastOneExists(hasText("卷"), 30_000)
        compose.onNodeWithText("第一章").assertExists()
        compose.onNodeWithText("已有").assertExists()
        compose.onNodeWithText("确定").performClick()
        // Three rows means the unchanged rule with id 7 was not duplicated, and both rules without
        // ids were inserted.
        waitFor { appDb.txtTocRuleDao.getAll().size == 3 }
    }

    @Test
    fun theLocalNetworkIsRefusedUnlessAllowed() {
        // With the local network disallowed, the loopback link ends in a toast, a closed host and
        // no stored rule.
        allowLocalNetwork(false)
        rules["/dict.json"] = """{"name":"词典丙","urlRule":"u","showRule":"s"}"""
        val scenario = open(url("/dict.json"))
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("内网"))
        // the host closes: finishing, or already destroyed
        var finishing = scenario.state == Lifecycle.State.DESTROYED
        if (!finishing) scenario.onActivity { finishing = it.isFinishing }
        assertTrue(finishing)
        assertEquals(null, appDb.dictRuleDao.getByName("词典丙"))
        // local, private, carrier NAT and unique-local addresses are private; a public one is not
        listOf("10.1.2.3", "192.168.1.1", "172.16.0.1", "100.64.0.1", "169.254.1.1", "fd00::1").forEach {
            assertTrue(it, OnlineImportUrlPolicy.validateAddresses("h", listOf(InetAddress.getByName(it)), true))
        }
        assertFalse(OnlineImportUrlPolicy.validateAddresses("h", listOf(InetAddress.getByName("93.184.216.34")), false))
    }
}
