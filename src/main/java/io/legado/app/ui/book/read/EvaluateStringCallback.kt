package io.legado.app.ui.book.read

import android.webkit.ValueCallback
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONTokener
import kotlin.coroutines.resume

internal class EvaluateStringCallback(private val continuation: CancellableContinuation<String>) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // A cancelled or already resumed continuation is skipped, so a late callback never resumes
        // twice; null decodes to empty.
        if (!continuation.isActive) return
        // Decode the JSON value returned by evaluateJavascript (a string loses its quotes and escapes)
        val decoded = value
            ?.let { JSONTokener(it).nextValue().toString() }
            .orEmpty()
        continuation.resume(decoded)
    }

}
