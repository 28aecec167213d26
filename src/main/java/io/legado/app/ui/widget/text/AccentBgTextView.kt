package io.legado.app.ui.widget.text

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import io.legado.app.lib.theme.accentColor
import io.legado.app.utils.ColorUtils
import io.legado.app.utils.dpToPx

/**
 * A button-like text on a rounded background of the accent colour, with white text when the
 * accent is dark.
 */
class AccentBgTextView(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        if (!isInEditMode) {
            val accent = context.accentColor
            background = GradientDrawable().apply {
                cornerRadius = 4.dpToPx().toFloat()
                setColor(accent)
            }
            setTextColor(if (ColorUtils.isColorLight(accent)) 0xDE000000.toInt() else 0xFFFFFFFF.toInt())
        }
    }
}
