package io.legado.app.ui.widget.code

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatEditText

/**
 * A multi-line editor for rules and scripts: monospace, no auto-correction, text from the top.
 */
class CodeView(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    init {
        typeface = Typeface.MONOSPACE
        gravity = Gravity.TOP or Gravity.START
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        setHorizontallyScrolling(false)
    }
}
