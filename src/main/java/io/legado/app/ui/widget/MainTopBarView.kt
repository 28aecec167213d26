/*
 * Builds a vertical bar in code: a bold title above a rounded search field 40dp high, both full
 * width. upStyle colours the bar and the field from the top-bar settings for day or night. It runs
 * once from init and reads the settings again on every later call. setTitle and setSearchHint only
 * set text.
 */
package io.legado.app.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import io.legado.app.help.config.AppConfig
import io.legado.app.help.config.TopBarConfig
import io.legado.app.lib.theme.primaryTextColor
import io.legado.app.lib.theme.secondaryTextColor
import io.legado.app.utils.ColorUtils
import io.legado.app.utils.dpToPx

/**
 * The top bar of the main pages: the page title, and below it a rounded search field that shows
 * the search hint.
 */
class MainTopBarView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * 22sp title in the theme's primary text colour, made bold through the paint's fake-bold flag.
     */
    private val titleView = AppCompatTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        setTextColor(context.primaryTextColor)
        paint.isFakeBoldText = true
    }

    private val searchView = AppCompatTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(context.secondaryTextColor)
        gravity = Gravity.CENTER_VERTICAL
        setPadding(14.dpToPx(), 0, 14.dpToPx(), 0)
        // The field's background must stay a GradientDrawable, because upStyle casts it to
        // recolour the field.
        background = GradientDrawable().apply {
            cornerRadius = 20.dpToPx().toFloat()
            // The default fill is the primary text colour at 6% alpha, the same fallback that
            // upStyle uses.
            setColor(ColorUtils.withAlpha(context.primaryTextColor, 0.06f))
        }
    }

    init {
        orientation = VERTICAL
        setPadding(16.dpToPx(), 8.dpToPx(), 16.dpToPx(), 8.dpToPx())
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(searchView, LayoutParams(LayoutParams.MATCH_PARENT, 40.dpToPx()).apply {
            topMargin = 8.dpToPx()
        })
        upStyle()
    }

    /** Takes the colours of the applied top-bar package of the current mode (blank: the theme's). */
    fun upStyle() {
        // A missing config, or a colour string that Color.parseColor rejects, falls back to the
        // theme.
        val config = TopBarConfig.activeConfig(AppConfig.isNightTheme)
        val barColor = config?.backgroundColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        // Without a bar colour the background is cleared rather than left at an earlier config's
        // colour.
        if (barColor != null) setBackgroundColor(barColor) else background = null
        val field = config?.borderColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }
            ?: ColorUtils.withAlpha(context.primaryTextColor, 0.06f)
        (searchView.background as GradientDrawable).setColor(field)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setSearchHint(hint: CharSequence?) {
        searchView.text = hint
    }
}
