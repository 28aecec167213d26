/*
 * Abstracts deleting and moving files, where delete may throw NoSuchFileException.
 */
package io.legado.app.help.config

import java.io.File
import java.nio.file.NoSuchFileException

interface FileExchange {
    @Throws(NoSuchFileException::class)
    fun delete(file: File)
    fun move(source: File, target: File)
}
