package io.legado.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout

/**
 * The title bar of a screen: an app bar holding one toolbar, titled from `android:title`.
 */
class TitleBar(context: Context, attrs: AttributeSet? = null) : AppBarLayout(context, attrs) {

    val toolbar = Toolbar(context)

    init {
        val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.title))
        toolbar.title = typedArray.getText(0)
        typedArray.recycle()
        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
