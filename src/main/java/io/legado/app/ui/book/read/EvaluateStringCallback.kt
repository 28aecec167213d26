package io.legado.app.ui.book.read

import android.webkit.ValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class EvaluateStringCallback(private val continuation: CancellableContinuation<String>) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // A cancelled or already resumed continuation is skipped, so a late callback never resumes
        // twice; null decodes to empty.
        if (!continuation.isActive) return
        // Strip the surrounding quotes and escapes of the JSON string returned by evaluateJavascript
        val decoded = value
            ?.trim()
            ?.trim('"')
            ?.replace("\\\"", "\"")
            ?.replace("\\\\", "\\")
            .orEmpty()
        continuation.resume(decoded)
    }

}
