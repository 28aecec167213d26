package io.legado.app.constant

import android.util.Log
import io.legado.app.utils.toastOnUi
import splitties.init.appCtx

/**
 * The app's own log: the latest entries (newest first), also written to logcat.
 */
object AppLog {

    private const val MAX_LOGS = 100

    val logs = ArrayList<Triple<Long, String, Throwable?>>()

    @Synchronized
    fun put(message: String?, throwable: Throwable? = null, toast: Boolean = false) {
        val msg = message.orEmpty()
        if (toast) appCtx.toastOnUi(msg)
        if (logs.size >= MAX_LOGS) logs.removeAt(logs.lastIndex)
        logs.add(0, Triple(System.currentTimeMillis(), msg, throwable))
        Log.e("AppLog", msg, throwable)
    }
}
