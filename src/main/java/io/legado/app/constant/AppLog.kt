package io.legado.app.constant

import android.util.Log
import io.legado.app.utils.toastOnUi
import splitties.init.appCtx

/** The app's log of failures worth keeping (written to the system log); [toast] also shows the message. */
object AppLog {

    fun put(message: String, throwable: Throwable? = null, toast: Boolean = false) {
        Log.e("AppLog", message, throwable)
        if (toast) appCtx.toastOnUi(message)
    }
}
