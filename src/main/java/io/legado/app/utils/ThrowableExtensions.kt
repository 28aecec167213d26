package io.legado.app.utils

import android.util.Log
import io.legado.app.BuildConfig

val Throwable.stackTraceStr: String
    get() = stackTraceToString()

/**
 * Prints the stack trace in debug builds only.
 */
fun Throwable.printOnDebug() {
    if (BuildConfig.DEBUG) {
        Log.w("legado", this)
    }
}
