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
}
