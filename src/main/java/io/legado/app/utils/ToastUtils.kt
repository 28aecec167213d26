package io.legado.app.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Shows a short toast from any thread; off the main thread it is posted to the main looper.
 */
fun Context.toastOnUi(message: CharSequence?) {
    val appContext = applicationContext ?: this
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
    } else {
        mainHandler.post { Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show() }
    }
}

fun Context.toastOnUi(@StringRes message: Int) {
    toastOnUi(getString(message))
}

fun Fragment.toastOnUi(message: CharSequence?) {
    requireContext().toastOnUi(message)
}

fun Fragment.toastOnUi(@StringRes message: Int) {
    requireContext().toastOnUi(message)
}
