/*
 * Implements AlertBuilder by forwarding each call straight to an AppCompat AlertDialog.Builder,
 * which holds all the state; settings apply to every dialog built afterwards.
 */
package io.legado.app.lib.dialogs

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {

    private val builder = AlertDialog.Builder(ctx)

    /**
     * The field only remembers the last assigned value; the builder learns it only through this
     * setter.
     */
    override var isCancelable: Boolean = true
        set(value) {
            field = value
            builder.setCancelable(value)
        }

    override fun setTitle(title: CharSequence) {
        builder.setTitle(title)
    }

    override fun setTitle(titleResource: Int) {
        builder.setTitle(titleResource)
    }

    override fun setMessage(messageResource: Int) {
        builder.setMessage(messageResource)
    }

    override fun setMessage(message: CharSequence) {
        builder.setMessage(message)
    }

    /**
     * The lambda runs at once, so the view exists before the dialog does.
     */
    override fun customView(view: () -> View) {
        builder.setView(view())
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: ((dialog: DialogInterface) -> Unit)?) {
        // Adapts the two-argument listener to the one-argument callback; a null onClicked leaves a
        // button that just dismisses the dialog.
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked?.invoke(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: ((dialog: DialogInterface) -> Unit)?) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked?.invoke(dialog) }
    }

    override fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener(handler)
    }

    override fun onDismiss(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnDismissListener(handler)
    }

    override fun build(): AlertDialog = builder.create()

    override fun show(): AlertDialog = builder.show()
}
