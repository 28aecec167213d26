package io.legado.app.ui.widget.compose

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import io.legado.app.utils.applyModernWindowStyle
import kotlin.math.min

/**
 * A dialog fragment whose view is a Compose panel: the window itself is transparent, and opens at
 * [dialogWidth] pixels when given, else at the width that [dialogSize] sets.
 */
abstract class ComposeDialogFragment : DialogFragment() {

    open val dialogSize: AppDialogSize = AppDialogSize.Form

    /** A width in pixels or a layout constant (MATCH_PARENT); null takes it from [dialogSize]. */
    open val dialogWidth: Int? = null

    override fun onCreateDialog(savedInstanceState: Bundle?) = super.onCreateDialog(savedInstanceState).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        dialog.applyModernWindowStyle()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val metrics = resources.displayMetrics
            val width = dialogWidth ?: min(
                (metrics.widthPixels * dialogSize.widthFraction).toInt(),
                (dialogSize.maxWidth.value * metrics.density).toInt()
            )
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
