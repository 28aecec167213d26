package io.legado.app.help.config

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * Asset packages that wrap their content: a zip holding one inner zip (the payload) and at most
 * some JSON meta files. [classifyZip] tells by the payload's file names what it holds.
 */
object RedAssetPackage {

    private const val MAX_PAYLOAD_BYTES = 64L shl 20
    private val imageExtensions = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp")

    enum class Kind { CoverCollection, ThemeZip, NavigationBar, Unknown }

    private fun fileNames(file: File): List<String>? = runCatching {
        ZipFile(file).use { zip -> zip.entries().toList().filter { !it.isDirectory }.map { it.name } }
    }.getOrNull()

    /** The payload of a wrapped package, copied into [tempDir]; null when [file] is no wrapper. */
    fun zipPayload(file: File, tempDir: File): File? {
        val names = fileNames(file) ?: return null
        val payload = names.singleOrNull { it.endsWith(".zip", true) } ?: return null
        if (names.any { it != payload && !it.endsWith(".json", true) }) return null
        val target = File(tempDir, "payload_${System.nanoTime()}.zip")
        ZipFile(file).use { zip ->
            zip.getInputStream(zip.getEntry(payload)).use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        if (total > MAX_PAYLOAD_BYTES) {
                            output.close()
                            target.delete()
                            throw IOException("payload exceeds ${MAX_PAYLOAD_BYTES shr 20} MiB")
                        }
                        output.write(buffer, 0, read)
                    }
                }
            }
        }
        return target
    }

    /**
     * A collection.json marks a plain collection (Unknown here: it is imported as it is); a theme
     * holds theme.json, a navigation bar navigation.json or an icons/ folder; bare images are a
     * cover gallery.
     */
    fun classifyZip(file: File): Kind {
        val names = fileNames(file) ?: return Kind.Unknown
        val baseNames = names.map { it.substringAfterLast('/').lowercase() }
        return when {
            "collection.json" in baseNames -> Kind.Unknown
            "theme.json" in baseNames -> Kind.ThemeZip
            "navigation.json" in baseNames || names.any { it.startsWith("icons/") } -> Kind.NavigationBar
            baseNames.isNotEmpty() && baseNames.all { it.substringAfterLast('.', "") in imageExtensions } ->
                Kind.CoverCollection
            else -> Kind.Unknown
        }
    }
}
