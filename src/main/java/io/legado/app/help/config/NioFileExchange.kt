/*
 * Implements FileExchange with java.nio. A move is refused when the target exists, and otherwise
 * falls back to a plain move when an atomic one is unsupported. A delete of an absent file is a
 * no-op.
 */
package io.legado.app.help.config

import java.io.File
import java.io.IOException
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

object NioFileExchange : FileExchange {

    override fun move(source: File, target: File) {
        // An atomic move may replace an existing target, so this check keeps both move paths from
        // overwriting.
        if (target.exists()) {
            throw IOException("target already exists: ${target.absolutePath}")
        }
        try {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE)
        } catch (e: AtomicMoveNotSupportedException) {
            Files.move(source.toPath(), target.toPath())
        } catch (e: UnsupportedOperationException) {
            Files.move(source.toPath(), target.toPath())
        }
    }

    override fun delete(file: File) {
        // Files.delete throws on a missing file, and this guard skips that case.
        if (file.exists()) {
            Files.delete(file.toPath())
        }
    }
}
