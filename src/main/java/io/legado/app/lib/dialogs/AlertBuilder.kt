/*
 * A dialog setup that hides the toolkit: callers set title, message, custom view, positive and
 * negative buttons and cancel or dismiss handlers, then build() creates the dialog without showing
 * it, while show() creates and displays it.
 */
package io.legado.app.lib.dialogs

import android.content.Context
import android.content.DialogInterface
import android.view.View

interface AlertBuilder<out D : DialogInterface> {

    val ctx: Context

    var isCancelable: Boolean

    fun setTitle(title: CharSequence)

    fun setTitle(titleResource: Int)

    fun setMessage(messageResource: Int)

    fun setMessage(message: CharSequence)

    fun customView(view: () -> View)

    fun positiveButton(buttonTextResource: Int, onClicked: ((dialog: DialogInterface) -> Unit)? = null)

    fun negativeButton(buttonTextResource: Int, onClicked: ((dialog: DialogInterface) -> Unit)? = null)

    fun onCancelled(handler: (dialog: DialogInterface) -> Unit)

    fun onDismiss(handler: (dialog: DialogInterface) -> Unit)

    fun build(): D

    fun show(): D
}
