package io.legado.app.constant

import android.util.Log
import io.legado.app.utils.toastOnUi
import splitties.init.appCtx

/**
 * The app's log, written to logcat; put can also show the message.
 */
object AppLog {

    fun put(message: String?, throwable: Throwable? = null, toast: Boolean = false) {
        message ?: return
        if (toast) appCtx.toastOnUi(message)
        Log.e("AppLog", message, throwable)
    }

    fun putDebug(message: String?, throwable: Throwable? = null) {
        Log.d("AppLog", message, throwable)
    }
}
