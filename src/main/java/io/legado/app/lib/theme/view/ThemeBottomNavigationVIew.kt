package io.legado.app.lib.theme.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.legado.app.lib.theme.accentColor
import io.legado.app.lib.theme.secondaryTextColor

/**
 * The main screen's bottom bar in the theme's colours: the checked item in the accent colour, the
 * others in the secondary text colour, over a transparent background so the glass below shows.
 */
class ThemeBottomNavigationVIew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BottomNavigationView(context, attrs) {

    init {
        setBackgroundColor(Color.TRANSPARENT)
        val colors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(context.accentColor, context.secondaryTextColor)
        )
        itemIconTintList = colors
        itemTextColor = colors
        labelVisibilityMode = LABEL_VISIBILITY_LABELED
        elevation = 0f
    }
}
