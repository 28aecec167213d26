package io.legado.app.utils

import android.app.Dialog
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import io.legado.app.lib.theme.accentColor

/**
 * Sizes the dialog window to fractions of the screen width and height.
 */
fun Dialog.setLayout(widthFactor: Float, heightFactor: Float) {
    val metrics = context.resources.displayMetrics
    window?.setLayout(
        (metrics.widthPixels * widthFactor).toInt(),
        (metrics.heightPixels * heightFactor).toInt()
    )
}

/**
 * A dimmed, rounded-card window: the dim stays behind and the soft keyboard resizes the window.
 */
fun Dialog.applyModernWindowStyle() {
    window?.apply {
        addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setDimAmount(0.32f)
        @Suppress("DEPRECATION")
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}

/**
 * Colours the dialog's buttons with the accent colour once it is shown.
 */
fun AlertDialog.applyTint(): AlertDialog {
    val tint = {
        val accent = context.accentColor
        getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(accent)
        getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(accent)
        getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(accent)
    }
    if (isShowing) tint() else setOnShowListener { tint() }
    return this
}
