package io.legado.app.constant

import android.util.Log
import io.legado.app.utils.toastOnUi
import splitties.init.appCtx

/**
 * The app's log of failures: the latest entries (time, message, throwable) kept in memory, newest
 * first, and each written to the system log; [put] with toast also tells the user.
 */
object AppLog {

    private const val MAX = 100

    val logs = mutableListOf<Triple<Long, String, Throwable?>>()

    @Synchronized
    fun put(message: String?, throwable: Throwable? = null, toast: Boolean = false) {
        message ?: return
        Log.e("AppLog", message, throwable)
        if (toast) appCtx.toastOnUi(message)
        logs.add(0, Triple(System.currentTimeMillis(), message, throwable))
        if (logs.size > MAX) logs.removeAt(logs.lastIndex)
    }

    fun putDebug(message: String?, throwable: Throwable? = null) {
        Log.d("AppLog", message, throwable)
    }
}
