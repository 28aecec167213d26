package io.legado.app.utils.compress

import io.legado.app.utils.readBytesLimited
import java.io.File
import java.io.FileInputStream

fun File.readTextLimited(maxBytes: Long): String {
    require(isFile) { "File does not exist" }
    FileInputStream(this).use { input ->
        val bytes = input.readBytesLimited(maxBytes)
        return String(bytes, Charsets.UTF_8)
    }
}
