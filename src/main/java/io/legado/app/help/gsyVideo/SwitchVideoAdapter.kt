package io.legado.app.help.gsyVideo

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The rows of a video switch dialog (e.g. playback speeds): each item shown as [label] gives it. */
class SwitchVideoAdapter<T>(
    context: Context,
    data: List<T>,
    private val label: (T) -> String
) : ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, data) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = (convertView ?: super.getView(position, null, parent)) as TextView
        view.text = label(getItem(position)!!)
        view.gravity = Gravity.CENTER
        view.setTextColor(Color.WHITE)
        return view
    }
}
