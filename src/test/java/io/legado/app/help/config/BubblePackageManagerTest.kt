/*
 * Drives the BubblePackageManager singleton through a bubble package's life: import from a zip,
 * listing beside the built-in default, apply, rename, export, delete and import back. Further
 * tests check what import and export refuse, and sync against an S3Peer container. In that sync
 * each entry's Source tells whether it is local, remote or both. The last test shares an exported
 * zip through DirectLinkUpload to a local FileHost. bubbleZip builds each package from scratch in
 * temp files.
 */
package io.legado.app.help.config

import io.legado.app.S3Peer
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.DirectLinkUpload
import io.legado.app.help.config.BubblePackageManager.Source
import io.legado.app.utils.compress.ZipUtils
import io.legado.app.utils.putPrefString
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import splitties.init.appCtx
import stubs.filehost.FileHost
import java.io.File
import java.net.URL
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class BubblePackageManagerTest {

    /** A bubble zip as a package author makes it: bubble.json and the images. */
    private fun bubbleZip(name: String, extra: Pair<String, ByteArray>? = null): File {
        // The manifest and the image are written into a temp directory that ZipUtils packs as the
        // zip's root.
        val dir = Files.createTempDirectory("bubble").toFile()
        // The manifest carries only the name. A zip without it is refused, as the second test
        // shows.
        dir.resolve(BubblePackageManager.MANIFEST).writeText("""{"name":"$name"}""")
        dir.resolve("1_left.png").writeBytes(byteArrayOf(1, 2, 3))
        // The optional extra entry lets a test add a large file.
        extra?.let { dir.resolve(it.first).writeBytes(it.second) }
        return File.createTempFile("bubble", ".zip").also { ZipUtils.zipFile(dir, it) }
    }

    @Test
    fun importListApplyEditExportImportBack() = runBlocking {
        // An imported package is listed after the built-in 默认气泡.
        val entry = BubblePackageManager.importZip(bubbleZip("蓝色气泡"))
        assertEquals(listOf("默认气泡", "蓝色气泡"), BubblePackageManager.loadLocal().map { it.config.name })
        BubblePackageManager.apply(entry)
        // activeDirName reports the folder of the applied package.
        assertEquals(entry.dirName, BubblePackageManager.activeDirName())
        // Applying puts the package's images into activeDir.
        assertTrue(BubblePackageManager.activeDir.resolve("1_left.png").isFile)
        // a rename of the applied package moves it and keeps it applied
        val renamed = BubblePackageManager.addOrUpdate(entry.config.copy(name = "深蓝气泡"), entry)
        // The folder is named after the package, so the active folder name follows the rename.
        assertEquals("深蓝气泡", BubblePackageManager.activeDirName())
        val zip = BubblePackageManager.exportZip(renamed)
        // Deleting the applied package makes the folder named builtin active again.
        BubblePackageManager.deleteLocal(renamed)
        assertEquals("builtin", BubblePackageManager.activeDirName())
        assertEquals(listOf("默认气泡"), BubblePackageManager.loadLocal().map { it.config.name })
        // The exported zip outlives its deleted package and restores both the name and the image
        // bytes.
        val back = BubblePackageManager.importZip(zip)
        assertEquals("深蓝气泡", back.config.name)
        assertArrayEquals(byteArrayOf(1, 2, 3), back.localDir!!.resolve("1_left.png").readBytes())
    }

    @Test
    fun refusesBuiltinExportBombsAndPackagesWithoutManifest() = runBlocking {
        val builtin = BubblePackageManager.loadLocal().first()
        // The built-in package cannot be exported, and the exact message is checked.
        assertEquals("内置气泡不可导出", runCatching { BubblePackageManager.exportZip(builtin) }.exceptionOrNull()?.message)
        // 4 MiB of zeros packs far beyond the allowed compression ratio
        val bomb = bubbleZip("炸弹", "big.bin" to ByteArray(4 shl 20))
        assertTrue(runCatching { BubblePackageManager.importZip(bomb) }.isFailure)
        // A zip holding only an image and no manifest.
        val bare = File.createTempFile("bare", ".zip").also {
            ZipUtils.zipFile(Files.createTempDirectory("b").toFile().apply { resolve("a.png").writeText("x") }, it)
        }
        // The refusal names the missing bubble.json.
        assertTrue(runCatching { BubblePackageManager.importZip(bare) }.exceptionOrNull()!!.message!!.contains("bubble.json"))
        // Neither refused import left anything behind, so only the built-in entry remains.
        assertEquals(1, BubblePackageManager.loadLocal().size)
    }

    @Test
    fun cloudSyncUploadsListsDownloadsAndDeletes() = runBlocking {
        // A container named bubbles is made and saved as the app's cloud storage list.
        val container = S3Peer.container("bubbles")
        AppCloudStorage.saveContainers(listOf(container))
        val entry = BubblePackageManager.importZip(bubbleZip("云端气泡"))
        // Every cloud call below gets the same container id and the third argument bubble.
        BubblePackageManager.upload(entry, container.id, "bubble")
        // loadEntrySnapshot gives the remembered list, and refreshEntries merges it with an answer
        // from the cloud, putting the new package last.
        val snapshot = BubblePackageManager.loadEntrySnapshot(container.id)
        val both = BubblePackageManager.refreshEntries(snapshot, container.id, "bubble").last()
        // Held both locally and in the cloud, the entry is marked BOTH.
        assertEquals(Source.BOTH, both.source)
        BubblePackageManager.deleteLocal(both)
        // the remembered cloud list shows it before the cloud answers
        val remote = BubblePackageManager.loadEntrySnapshot(container.id).mergedEntries.last()
        assertEquals(Source.REMOTE to "云端气泡", remote.source to remote.dirName)
        // download brings the package into a local folder, so it is marked BOTH again.
        val downloaded = BubblePackageManager.download(remote, container.id, "bubble")
        assertEquals(Source.BOTH, downloaded.source)
        assertTrue(downloaded.localDir!!.resolve("1_left.png").isFile)
        // After deleteRemote, a fresh refresh lists the package as LOCAL only.
        BubblePackageManager.deleteRemote(downloaded, container.id, "bubble")
        val after = BubblePackageManager.refreshEntries(BubblePackageManager.loadEntrySnapshot(container.id), container.id, "bubble")
        assertEquals(Source.LOCAL, after.last().source)
    }

    @Test
    fun bubbleZipSharedAsALinkDownloadsTheSameBytes() = runBlocking {
        // FileHost serves on a local base URL, which is stored as the preference that
        // DirectLinkUpload sends files to.
        val host = FileHost().start()
        try {
            appCtx.putPrefString(DirectLinkUpload.KEY_URL, host.baseUrl)
            val zip = BubblePackageManager.exportZip(BubblePackageManager.importZip(bubbleZip("分享气泡")))
            val link = DirectLinkUpload.upLoad(zip.name, zip, "application/zip")
            // The link points at the host and serves the zip back byte for byte.
            assertTrue(link.startsWith(host.baseUrl))
            assertArrayEquals(zip.readBytes(), URL(link).readBytes())
        } finally {
            // The host is stopped even when an assertion fails.
            host.stop()
        }
    }
}
