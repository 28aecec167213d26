package io.legado.app.help.book.library

import io.legado.app.lib.cloud.S3Client
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The storage of one library container. */
class LibraryCloudBackend(config: LibraryContainerConfig) {

    private val client = S3Client(config.s3)

    /** Fails (with the server's message) unless the container's bucket can be listed. */
    suspend fun check() {
        withContext(Dispatchers.IO) { client.list("", maxKeys = 1) }
    }

    /** The bytes that the container's files take now. */
    suspend fun refreshUsage(): Long = withContext(Dispatchers.IO) { client.list("").sumOf { it.size } }

    /** The file's bytes, or null when there is none. */
    suspend fun downloadOrNull(path: String): ByteArray? = withContext(Dispatchers.IO) { client.getOrNull(path) }

    suspend fun upload(path: String, bytes: ByteArray) {
        withContext(Dispatchers.IO) { client.put(path, bytes) }
    }

    suspend fun delete(path: String) {
        withContext(Dispatchers.IO) { client.delete(path) }
    }

    /** True when some file's path starts with [prefix]. */
    suspend fun hasFiles(prefix: String): Boolean =
        withContext(Dispatchers.IO) { client.list(prefix, maxKeys = 1).isNotEmpty() }
}
