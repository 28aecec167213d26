package io.legado.app.lib.prefs

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SeekBarPreference

/**
 * A settings row holding a whole number between its min and max, set with a slider.
 */
class SeekPreference(context: Context, attrs: AttributeSet? = null) :
    SeekBarPreference(context, attrs)
