package io.legado.app.utils.compress

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class SafeZipExtractorTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val limits = SafeZipLimits(
        maxEntries = 3, maxEntryBytes = 1000, maxTotalBytes = 1500, maxCompressionRatio = 50
    )

    private fun zip(vararg entries: Pair<String, ByteArray>): File {
        val file = tmp.newFile()
        ZipOutputStream(file.outputStream()).use { out ->
            entries.forEach { (name, bytes) ->
                out.putNextEntry(ZipEntry(name))
                out.write(bytes)
                out.closeEntry()
            }
        }
        return file
    }

    @Test
    fun packedCacheFolderComesBackWhole() {
        val src = tmp.newFolder("cache").apply {
            File(this, "book/1.txt").apply { parentFile!!.mkdirs() }.writeText("第一章")
            File(this, "cache_manifest.json").writeText("{}")
        }
        val zipFile = File(tmp.root, "pkg.zip")
        assert(ZipUtils.zipFile(src, zipFile))
        val out = File(tmp.root, "out")
        SafeZipExtractor.extract(zipFile, out, limits)
        assertEquals("第一章", File(out, "book/1.txt").readText())
        assertEquals("{}", File(out, "cache_manifest.json").readText())
    }

    @Test
    fun refusesEntriesThatEscapeOrPassTheLimits() {
        val out = File(tmp.root, "out")
        val cases = listOf(
            zip("../evil.txt" to "x".toByteArray()),
            zip("a/../../evil.txt" to "x".toByteArray()),
            zip("big.txt" to ByteArray(1001) { 'a'.code.toByte() }),
            zip("1" to ByteArray(800) { 1 }, "2" to ByteArray(800) { 2 }),
            zip("1" to ByteArray(1), "2" to ByteArray(1), "3" to ByteArray(1), "4" to ByteArray(1)),
        )
        cases.forEach { bad ->
            assertThrows(IOException::class.java) { SafeZipExtractor.extract(bad, out, limits) }
        }
        assertFalse(File(tmp.root, "evil.txt").exists())
        // 990 equal bytes deflate to a few bytes: past the 50:1 ratio although under the size limit
        val bomb = zip("z" to ByteArray(990))
        assertThrows(IOException::class.java) { SafeZipExtractor.extract(bomb, out, limits) }
    }
}
