package io.legado.app.ui.widget.text

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import io.legado.app.lib.theme.accentColor
import com.google.android.material.textfield.TextInputLayout as MaterialTextInputLayout

/**
 * A labelled input field whose floating label takes the accent colour.
 */
class TextInputLayout(context: Context, attrs: AttributeSet? = null) :
    MaterialTextInputLayout(context, attrs) {

    init {
        if (!isInEditMode) {
            hintTextColor = ColorStateList.valueOf(context.accentColor)
        }
    }
}
