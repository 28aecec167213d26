/*
 * Tests CoverCollectionManager's import of cover-image zips, both as a named collection and as a
 * plain gallery wrapped in another zip. It also tests the import's refusals and sync with an
 * S3Peer container. zipOf writes a map of paths to bytes into a temp folder and zips it, and
 * collectionZip uses it for a collection.json that lists two images. The Boolean passed to import,
 * create and loadEntries selects one of two lists: a collection made under true does not appear in
 * the false list.
 */
package io.legado.app.help.config

import io.legado.app.S3Peer
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.config.CoverCollectionManager.Source
import io.legado.app.utils.compress.ZipUtils
import io.legado.app.utils.externalFiles
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import splitties.init.appCtx
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class CoverCollectionManagerTest {

    private fun zipOf(files: Map<String, ByteArray>): File {
        val dir = Files.createTempDirectory("cover").toFile()
        // Parent folders are made first so that nested paths such as images/a.png can be written.
        files.forEach { (name, bytes) -> dir.resolve(name).apply { parentFile!!.mkdirs() }.writeBytes(bytes) }
        return File.createTempFile("cover", ".zip").also { ZipUtils.zipFile(dir, it) }
    }

    private fun collectionZip(name: String) = zipOf(mapOf(
        "collection.json" to """{"name":"$name","images":["images/a.png","images/b.png"]}""".toByteArray(),
        "images/a.png" to byteArrayOf(1), "images/b.png" to byteArrayOf(2),
    ))

    @Before
    fun clean() {
        // Runs before each test so that the single() checks see only what that test made.
        appCtx.externalFiles.resolve("coverCollections").deleteRecursively()
    }

    @Test
    fun wrappedGalleryImportsInNameOrderAndOtherKindsOrEmptyCollectionsAreRefused() = runBlocking {
        // A bare gallery with no collection.json, whose names 10.png and 2.png test the ordering.
        val gallery = zipOf(mapOf("10.png" to byteArrayOf(10), "2.png" to byteArrayOf(2)))
        // The wrapper's base name, 秋叶, becomes the collection's name.
        val wrapper = File(File.createTempFile("wrap", "").parentFile, "秋叶.zip").also {
            ZipUtils.zipFile(Files.createTempDirectory("wrap").toFile().apply {
                // The gallery sits inside the wrapper as payload.zip beside a meta.json.
                gallery.copyTo(resolve("payload.zip"))
                resolve("meta.json").writeText("{}")
            }, it)
        }
        val imported = CoverCollectionManager.import(wrapper, true)
        assertEquals("秋叶", imported.name)
        // Order is by name as text, so 10.png comes before 2.png.
        assertEquals(listOf("10.png", "2.png"), imported.images.map { File(it).name })
        assertEquals(listOf("秋叶"), CoverCollectionManager.loadEntries(true).map { it.collection.name })
        // This wrapper's payload holds theme.json instead of images, and it is refused with 格式不对.
        val theme = File(wrapper.parentFile, "theme_wrap.zip").also {
            ZipUtils.zipFile(Files.createTempDirectory("theme").toFile().apply {
                zipOf(mapOf("theme.json" to "{}".toByteArray())).copyTo(resolve("payload.zip"))
            }, it)
        }
        assertEquals("格式不对", runCatching { CoverCollectionManager.import(theme, true) }.exceptionOrNull()?.message)
        // create makes a collection with no images, and its id is also its folder name.
        val empty = CoverCollectionManager.create("空的", false)
        val emptyEntry = CoverCollectionManager.loadEntries(false).single()
        assertEquals(empty.id, emptyEntry.dirName)
        // A collection with no images cannot be exported.
        assertEquals("封面集里没有可导出的图片", runCatching { CoverCollectionManager.exportZip(emptyEntry) }.exceptionOrNull()?.message)
    }

    @Test
    fun cloudSyncUploadsListsAndDownloadsWithImages() = runBlocking {
        val container = S3Peer.container("covers")
        AppCloudStorage.saveContainers(listOf(container))
        // The collection's name comes from collection.json.
        CoverCollectionManager.import(collectionZip("云端封面"), false)
        val local = CoverCollectionManager.loadEntries(false).single()
        // upload gets no container argument.
        CoverCollectionManager.upload(local)
        val both = CoverCollectionManager.loadEntries(false).single()
        assertEquals(Source.BOTH, both.source)
        // deleteLocal takes the collection rather than the entry.
        CoverCollectionManager.deleteLocal(both.collection)
        val remote = CoverCollectionManager.loadEntries(false).single()
        // The remote entry keeps the folder name that the local one had.
        assertEquals(Source.REMOTE to local.dirName, remote.source to remote.dirName)
        val downloaded = CoverCollectionManager.download(remote)
        assertEquals(Source.BOTH to "云端封面", downloaded.source to downloaded.collection.name)
        // Images come down too, in order: the second path holds the byte of b.png.
        assertArrayEquals(byteArrayOf(2), File(downloaded.collection.images[1]).readBytes())
        // A fresh listing agrees that the downloaded collection is in both places.
        assertEquals(Source.BOTH, CoverCollectionManager.loadEntries(false).single().source)
    }
}
