package io.legado.app.lib.prefs

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.preference.PreferenceViewHolder
import io.legado.app.R
import io.legado.app.lib.theme.getBottomBackground
import androidx.preference.Preference as AndroidPreference

/**
 * A plain settings row drawn with the app's row layout.
 */
class Preference(context: Context, attrs: AttributeSet) : AndroidPreference(context, attrs) {

    init {
        layoutResource = R.layout.view_preference
    }

    companion object {

        /**
         * Fills a row made from the app's row layout: icon, title and summary (each hidden when
         * empty), the bottom-bar background when [isBottomBackground]. The widget of id [viewId]
         * is returned, inflated from [widgetLayoutResource] into the widget frame when the row
         * lacks it.
         */
        fun <T : View> bindView(
            context: Context,
            holder: PreferenceViewHolder,
            icon: Drawable?,
            title: CharSequence?,
            summary: CharSequence?,
            widgetLayoutResource: Int?,
            viewId: Int?,
            isBottomBackground: Boolean = false
        ): T? {
            val itemView = holder.itemView
            (holder.findViewById(android.R.id.icon) as? ImageView)?.let {
                it.setImageDrawable(icon)
                it.isVisible = icon != null
            }
            (holder.findViewById(android.R.id.title) as? TextView)?.let {
                it.text = title
                it.isGone = title.isNullOrEmpty()
            }
            (holder.findViewById(android.R.id.summary) as? TextView)?.let {
                it.text = summary
                it.isGone = summary.isNullOrEmpty()
            }
            if (isBottomBackground && !itemView.isInEditMode) {
                itemView.setBackgroundColor(context.getBottomBackground())
            }
            if (viewId == null) return null
            @Suppress("UNCHECKED_CAST")
            var view = itemView.findViewById<View>(viewId) as T?
            if (view == null && widgetLayoutResource != null && widgetLayoutResource != 0) {
                val frame = itemView.findViewById<ViewGroup>(android.R.id.widget_frame)
                if (frame != null) {
                    LayoutInflater.from(context).inflate(widgetLayoutResource, frame, true)
                    @Suppress("UNCHECKED_CAST")
                    view = frame.findViewById<View>(viewId) as T?
                }
            }
            return view
        }
    }
}
