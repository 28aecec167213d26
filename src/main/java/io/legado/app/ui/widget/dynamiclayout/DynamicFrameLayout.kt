package io.legado.app.ui.widget.dynamiclayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The content area of a result screen, whose child views are swapped as results, progress or
 * errors come in.
 */
class DynamicFrameLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
