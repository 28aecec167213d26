package io.legado.app.help.source

import android.content.Intent
import io.legado.app.ui.association.VerificationCodeActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import splitties.init.appCtx
import java.util.concurrent.ConcurrentHashMap

/**
 * Asks the user for a captcha on behalf of a source (its login or its JS) and hands the typed
 * code back to it.
 */
object SourceVerificationHelp {

    private val pending = ConcurrentHashMap<String, CompletableDeferred<String?>>()

    /**
     * Shows the image at [imageUrl] in [VerificationCodeActivity] and blocks the calling
     * (non-main) thread until the user answers: the typed code, or null when cancelled or after
     * [timeoutMillis].
     */
    fun getVerificationResult(
        sourceOrigin: String,
        imageUrl: String,
        sourceName: String?,
        sourceType: Int,
        timeoutMillis: Long = 5 * 60_000L,
    ): String? {
        val result = CompletableDeferred<String?>()
        pending.put(sourceOrigin, result)?.complete(null)
        appCtx.startActivity(Intent(appCtx, VerificationCodeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("imageUrl", imageUrl)
            putExtra("sourceOrigin", sourceOrigin)
            putExtra("sourceName", sourceName)
            putExtra("sourceType", sourceType)
        })
        return try {
            runBlocking { withTimeoutOrNull(timeoutMillis) { result.await() } }
        } finally {
            pending.remove(sourceOrigin, result)
        }
    }

    /** The user's answer for [sourceOrigin]: the code, or null when the dialog was cancelled. */
    fun setResult(sourceOrigin: String, code: String?) {
        pending.remove(sourceOrigin)?.complete(code)
    }
}
