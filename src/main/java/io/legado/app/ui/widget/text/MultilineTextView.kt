package io.legado.app.ui.widget.text

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text that shows as many whole lines as its height holds, ending the last one with "…".
 */
class MultilineTextView(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        ellipsize = TextUtils.TruncateAt.END
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val lines = (h - paddingTop - paddingBottom) / lineHeight.coerceAtLeast(1)
        if (lines > 0 && lines != maxLines) post { maxLines = lines }
    }
}
