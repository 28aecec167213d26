package io.legado.app.lib.prefs

import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import io.legado.app.lib.theme.primaryTextColor
import io.legado.app.lib.theme.secondaryTextColor
import androidx.preference.Preference as AndroidPreference

/**
 * The text colours of a settings row: the theme's primary text for the title and its secondary
 * text for the summary; a disabled row is faded.
 */
object PreferenceItemStyle {

    fun apply(preference: AndroidPreference, holder: PreferenceViewHolder) {
        val context = preference.context
        (holder.findViewById(android.R.id.title) as? TextView)?.setTextColor(context.primaryTextColor)
        (holder.findViewById(android.R.id.summary) as? TextView)?.setTextColor(context.secondaryTextColor)
        holder.itemView.alpha = if (preference.isEnabled) 1f else 0.5f
    }
}
