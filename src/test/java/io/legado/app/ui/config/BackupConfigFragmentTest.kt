/*
 * Tests the backup settings page against S3Peer, which supplies an endpoint, bucket, keys and a
 * blob store. Covered are restoring a zip of table JSON into the database and skipping an ignored
 * table. Also covered are backing up with a wrong and then a right key, the start-up prompt for a
 * newer cloud backup, and a broken zip's error toast. restore opens the cloud file list, picks a
 * file and waits for any toast. Toasts are therefore reset before each restore whose message is
 * checked.
 */
package io.legado.app.ui.config

import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.legado.app.S3Peer
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.ReplaceRule
import io.legado.app.help.AppCloudStorage
import io.legado.app.idleUntil
import io.legado.app.passStartChecks
import io.legado.app.putBackup
import io.legado.app.ui.main.MainActivity
import io.legado.app.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BackupConfigFragmentTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Opens ConfigActivity directly on its backup page.
     */
    private fun openBackupSettings() = ActivityScenario.launch<ConfigActivity>(
        Intent(ApplicationProvider.getApplicationContext(), ConfigActivity::class.java)
            .putExtra(ConfigActivity.EXTRA_CONFIG, ConfigActivity.BACKUP_CONFIG)
    )

    private fun restore(name: String) {
        compose.onNodeWithText("从云端恢复").performClick()
        // Waits until the named file is listed; the 选择恢复文件 title confirms the list is the restore
        // picker.
        idleUntil { runCatching { compose.onNodeWithText(name).assertExists() }.isSuccess }
        compose.onNodeWithText("选择恢复文件").assertExists()
        compose.onNodeWithText(name).performClick()
        // Restoring ends in a toast whether it succeeds or fails.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun restorePutsTheBackupsRowsIntoTheDatabaseLessTheIgnoredOnes() {
        appDb.clearAllTables()
        val s3 = S3Peer.container("settings-backups")
        // The backup zip holds bookshelf.json with two books and replaceRule.json with one rule.
        putBackup(
            "settings-backups", "backup-1.zip", mapOf(
                "bookshelf.json" to listOf(Book(bookUrl = "u1", name = "书一"), Book(bookUrl = "u2", name = "书二")),
                "replaceRule.json" to listOf(ReplaceRule(name = "去广告", pattern = "广告")),
            )
        )
        openBackupSettings().use {
            // the account points the backups at the S3 peer
            compose.onNodeWithText("云端账号").performClick()
            // Each account field is found by its label and given the peer's value.
            mapOf("服务地址" to s3.endpoint, "存储桶" to s3.bucket, "访问密钥 ID" to s3.accessKey, "访问密钥" to s3.secretKey)
                .forEach { (label, value) -> compose.onNodeWithText(label).performTextInput(value) }
            compose.onNodeWithText("确定").performClick()
            // Once saved, the account row shows endpoint/bucket.
            compose.onNodeWithText("${s3.endpoint}/${s3.bucket}").assertExists()
            restore("backup-1.zip")
            assertEquals("恢复成功", ShadowToast.getTextOfLatestToast())
            assertEquals(setOf("书一", "书二"), appDb.bookDao.getAll().map { it.name }.toSet())
            assertEquals(listOf("去广告"), appDb.replaceRuleDao.all.map { it.name })
        }
        // the bookshelf ticked as ignored stays as it is
        appDb.bookDao.getAll().forEach { appDb.bookDao.delete(it) }
        // With bookshelf.json in the ignore set, restore must skip that table. The shelf was
        // emptied just before, so a skipped table leaves it empty.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
            .edit { putStringSet(AppCloudStorage.KEY_BACKUP_IGNORE, setOf("bookshelf.json")) }
        // Reset so the restore waits for its own toast, not the earlier success.
        ShadowToast.reset()
        openBackupSettings().use {
            restore("backup-1.zip")
            assertTrue(appDb.bookDao.getAll().isEmpty())
        }
    }

    @Test
    fun aBackupMadeHereLandsInTheCloudAndRestoresTheShelfAndRules() {
        appDb.clearAllTables()
        appDb.bookDao.insert(Book(bookUrl = "u3", name = "书三"))
        appDb.replaceRuleDao.insert(ReplaceRule(name = "去空行", pattern = "\\n+"))
        // A container with a wrong secret key, so the first backup is refused with S3 403.
        AppCloudStorage.saveContainers(listOf(S3Peer.container("made-backups", secretKey = "wrong")))
        openBackupSettings().use {
            // a wrong key: the cloud's refusal
            compose.onNodeWithText("备份").performClick()
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("云端备份出错\nS3 403"))
            AppCloudStorage.saveContainers(listOf(S3Peer.container("made-backups")))
            ShadowToast.reset()
            compose.onNodeWithText("备份").performClick()
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            // lastBackup gives a Result with a possibly null entry; its name is what the success
            // toast must report.
            val name = runBlocking { AppCloudStorage.lastBackup().getOrThrow()!!.name }
            assertEquals("已备份到云端：$name", ShadowToast.getTextOfLatestToast())
            // the next start offers not this backup, but a newer one made elsewhere
            passStartChecks()
            // MainActivity is started and given a bounded wait for a dialog. None may appear,
            // since the newest cloud backup is the one just made on this device.
            Robolectric.buildActivity(MainActivity::class.java).setup().use { idleUntil(20) { ShadowDialog.getLatestDialog() != null } }
            assertNull(ShadowDialog.getLatestDialog())
            // Sleeping just over a second before the next upload makes it newer than the backup
            // made above.
            Thread.sleep(1100)
            putBackup("made-backups", "backup-elsewhere.zip", emptyMap())
            Robolectric.buildActivity(MainActivity::class.java).setup().use {
                waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
                // The prompt's message text must name the backup made elsewhere.
                val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text
                assertTrue(message.contains("backup-elsewhere.zip"))
            }
            // Tables are emptied, then the backup made above is restored by name; the checks after
            // the scenario closes show the shelf and rules return.
            appDb.clearAllTables()
            ShadowToast.reset()
            restore(name)
        }
        assertEquals(listOf("书三"), appDb.bookDao.getAll().map { it.name })
        assertEquals(listOf("去空行"), appDb.replaceRuleDao.all.map { it.name })
    }

    @Test
    fun aBrokenBackupShowsTheCloudRestoreError() {
        AppCloudStorage.saveContainers(listOf(S3Peer.container("broken-backups")))
        // Stored under backup/broken.zip, which the restore list shows as broken.zip; its bytes
        // are not a zip.
        S3Peer.blobStore.putBlob(
            "broken-backups",
            S3Peer.blobStore.blobBuilder("backup/broken.zip").payload("not a zip".toByteArray()).build()
        )
        openBackupSettings().use {
            restore("broken.zip")
            // Only the prefix is checked, since the reason after the line break comes from the
            // failed unzip.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("云端恢复出错\n"))
        }
    }
}
