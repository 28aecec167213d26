package io.legado.app.lib.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * Builds and shows an alert; [init] adds the buttons and views.
 */
fun Context.alert(
    titleResource: Int? = null,
    messageResource: Int? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null,
): AlertDialog = AndroidAlertBuilder(this).apply {
    titleResource?.let { setTitle(it) }
    messageResource?.let { setMessage(it) }
    init?.invoke(this)
}.show()
