package io.legado.app

import android.os.Looper
import io.legado.app.constant.AppLog
import io.legado.app.utils.GSON
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A backup zip of the given files (name to the rows it holds, as JSON), put into [bucket]. */
fun putBackup(bucket: String, name: String, files: Map<String, Any>) {
    val bytes = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            files.forEach { (file, rows) ->
                zip.putNextEntry(ZipEntry(file))
                zip.write(GSON.toJson(rows).toByteArray())
            }
        }
    }.toByteArray()
    S3Peer.blobStore.putBlob(bucket, S3Peer.blobStore.blobBuilder("backup/$name").payload(bytes).build())
}

/** Runs the main looper until [done] holds (background work posts back to it), [tries] × 50 ms at most (30 s by default, for loaded runs). */
fun idleUntil(tries: Int = 600, done: () -> Boolean) {
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
}

/** Like [idleUntil], and the test fails when [done] does not come to hold in time. */
fun waitFor(tries: Int = 600, done: () -> Boolean) {
    idleUntil(tries, done)
    if (!done()) throw AssertionError("timed out " + AppLog.logs.map { it.second + it.third })
}
