/*
 * Tests ThemePackageManager in three ways: how local and cloud theme lists merge, that an
 * encrypted private package is refused, and how web resources named in a package zip are fetched
 * on import. Packages are saved from a bare ThemeConfig.Config, uploaded to an S3Peer container
 * and listed through load with that container's name and the argument theme. The resource test
 * runs a JDK HttpServer on the loopback address and builds package zips by hand.
 */
package io.legado.app.help.config

import com.sun.net.httpserver.HttpServer
import io.legado.app.S3Peer
import io.legado.app.help.AppCloudStorage
import io.legado.app.utils.GSON
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import splitties.init.appCtx
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ThemePackageManagerTest {

    /**
     * Saves a local package named after the config and returns its entry for upload or deletion.
     */
    private fun save(name: String) = ThemePackageManager.saveConfig(ThemeConfig.Config(name, false))

    @Test
    fun localAndCloudListsMergeByFolderAndCloudOnlyPackagesSortLast() = runBlocking {
        AppCloudStorage.saveContainers(listOf(S3Peer.container("theme-merge")))
        val cloudOnly = save("a")
        save("b")
        val both = save("c")
        // Only a and c go to the cloud, and a then loses its local copy.
        listOf(cloudOnly, both).forEach { ThemePackageManager.upload(it, "theme-merge", "theme") }
        ThemePackageManager.deleteLocal(cloudOnly)
        val list = ThemePackageManager.load(false, "theme-merge", "theme")
        // The built-in 默认日间 comes first, then the local b and the shared c, and the cloud-only a
        // comes last.
        assertEquals(listOf("默认日间", "b", "c", "a"), list.map { it.dirName })
        assertEquals(
            listOf(ThemePackageManager.Source.BUILTIN, ThemePackageManager.Source.LOCAL,
                ThemePackageManager.Source.BOTH, ThemePackageManager.Source.REMOTE),
            list.map { it.source }
        )
    }

    @Test
    fun privateEncryptedPackagesAreRefused() {
        // The file begins with RED10 followed by 64 filler characters, and importPackage refuses
        // it with the message checked below.
        val file = File(appCtx.cacheDir, "private.theme").apply { writeText("RED10" + "x".repeat(64)) }
        val error = runCatching { runBlocking { ThemePackageManager.importPackage(file) } }.exceptionOrNull()
        assertEquals("不支持加密的私有主题包", error?.message)
    }

    @Test
    fun webResourcesOfAPackageAreFetchedUnlessOver32MiB() {
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Answers with exactly four bytes.
            createContext("/bg.png") { it.sendResponseHeaders(200, 4); it.responseBody.use { out -> out.write(byteArrayOf(1, 2, 3, 4)) } }
            // Declares a length of 32 MiB plus one byte, 33,554,433, but sends no body.
            createContext("/huge.png") { it.sendResponseHeaders(200, (32L shl 20) + 1); it.responseBody.close() }
            start()
        }
        fun zip(name: String, path: String) = File(appCtx.cacheDir, "$name.zip").apply {
            // The package lists one resource, background.png, to be fetched from the given path on
            // this server.
            val pkg = ThemePackageManager.Package(name, false, listOf(PackageResource("background.png", "http://127.0.0.1:${server.address.port}$path", "image")))
            ZipOutputStream(outputStream()).use { out ->
                out.putNextEntry(ZipEntry("package.json"))
                out.write(GSON.toJson(pkg).toByteArray())
                out.putNextEntry(ZipEntry("config.json"))
                // The config points its background image at that resource name.
                out.write(GSON.toJson(ThemeConfig.Config(name, backgroundImage = "background.png")).toByteArray())
            }
        }
        try {
            val entry = runBlocking { ThemePackageManager.importZip(zip("远程图", "/bg.png")) }
            // After import the background path is a local file holding the four bytes served.
            assertEquals(4L, File(ThemePackageManager.getConfig(entry).backgroundImage!!).length())
            val error = runCatching { runBlocking { ThemePackageManager.importZip(zip("超大图", "/huge.png")) } }.exceptionOrNull()
            assertEquals("theme resource is too large", error?.message)
            // A refused import leaves no local package behind.
            assertTrue(ThemePackageManager.loadLocal(false).none { it.dirName == "超大图" })
        } finally {
            // Stops the server at once, also after a failed assertion.
            server.stop(0)
        }
    }
}
