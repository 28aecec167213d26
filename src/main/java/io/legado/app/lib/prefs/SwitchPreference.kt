/*
 * Shows an on/off switch preference in the app's own row layout. It reads an optional
 * bottom-background flag from XML once, at construction. On each bind it styles the row, tints the
 * switch with the accent color and attaches any long-click handler. That handler can also be run
 * or checked directly through the public methods.
 */
package io.legado.app.lib.prefs

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import io.legado.app.R
import io.legado.app.lib.theme.accentColor
import io.legado.app.utils.applyTint

class SwitchPreference(context: Context, attrs: AttributeSet) :
    SwitchPreferenceCompat(context, attrs) {

    private val isBottomBackground: Boolean
    private var onLongClick: ((SwitchPreference) -> Boolean)? = null

    init {
        layoutResource = R.layout.view_preference
        // The flag is false when the attribute is missing, and the styled array is recycled as
        // soon as it has been read.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.Preference
        ).let { typedArray ->
            isBottomBackground =
                typedArray.getBoolean(R.styleable.Preference_isBottomBackground, false)
            typedArray.recycle()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        Preference.bindView<SwitchCompat>(
            context,
            holder,
            icon,
            title,
            summary,
            widgetLayoutResource,
            androidx.preference.R.id.switchWidget,
            isBottomBackground = isBottomBackground
        )?.apply {
            // The tint is applied only at runtime, so layout editor previews keep the default
            // switch colors.
            if (!isInEditMode) {
                applyTint(this@SwitchPreference.context.accentColor)
            }
        }
        PreferenceItemStyle.apply(this, holder)
        // A handler registered through onLongClick takes effect at the next bind, and its Boolean
        // result tells the view whether the long click was consumed.
        onLongClick?.let { listener ->
            holder.itemView.setOnLongClickListener {
                listener(this)
            }
        }
    }

    fun onLongClick(listener: (SwitchPreference) -> Boolean) {
        onLongClick = listener
    }

    fun hasLongClickListener(): Boolean {
        return onLongClick != null
    }

    fun performLongClick(): Boolean {
        // Returns false when no handler is set, and also when the handler returns false.
        return onLongClick?.invoke(this) == true
    }

}
