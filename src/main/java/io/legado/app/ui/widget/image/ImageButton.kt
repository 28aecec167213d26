package io.legado.app.ui.widget.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/**
 * An icon button with no frame of its own.
 */
class ImageButton(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {

    init {
        if (attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            background = null
        }
    }
}
