package io.legado.app.constant

import android.util.Log

/** The app's log of failures worth keeping (written to the system log). */
object AppLog {

    fun put(message: String, throwable: Throwable? = null) {
        Log.e("AppLog", message, throwable)
    }
}
