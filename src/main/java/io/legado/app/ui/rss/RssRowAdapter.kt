/*
 * Displays rows of a title and an optional summary in a RecyclerView that uses the platform's
 * two-line list item, and builds the framed page that holds such a list above a centred
 * empty-state view. Callers replace the whole `rows` list at once, and the setter then redraws
 * every row. Binding hides a blank summary, halves the alpha of dimmed rows, and passes a tap to
 * the callback only when the row carries an item.
 */
package io.legado.app.ui.rss

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors

/**
 * Two-line rows (a title and a summary) of the RSS screens; a row without [Row.item] is a group
 * header that does nothing on a tap.
 */
class RssRowAdapter<T>(private val onClick: (T) -> Unit) : RecyclerView.Adapter<RssRowAdapter.Holder>() {

    /**
     * A null item marks a header row, so binding makes a tap on it do nothing.
     */
    class Row<T>(val title: String, val summary: String?, val item: T?, val dimmed: Boolean = false)

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Assigning a new list is the only way to change the contents; nothing is diffed, so every
     * visible row is bound again.
     */
    var rows: List<Row<T>> = emptyList()
        set(value) {
            field = value
            @Suppress("NotifyDataSetChanged")
            notifyDataSetChanged()
        }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        holder.itemView.findViewById<TextView>(android.R.id.text1)!!.text = row.title
        holder.itemView.findViewById<TextView>(android.R.id.text2)!!.run {
            text = row.summary
            // GONE rather than INVISIBLE, so a header or a dateless row shrinks to the height of
            // its title.
            visibility = if (row.summary.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        holder.itemView.alpha = if (row.dimmed) 0.5f else 1f
        // The listener is set again on every bind, so a recycled view never keeps the item of the
        // row it showed before.
        holder.itemView.setOnClickListener { row.item?.let(onClick) }
    }
}

/** A page of the RSS screen: the list over [adapter] on the page's background, [emptyView] centred. */
internal fun rssListPage(context: Context, adapter: RecyclerView.Adapter<*>, emptyView: TextView): View =
    FrameLayout(context).apply {
        setBackgroundColor(MaterialColors.getColor(this, android.R.attr.colorBackground))
        // Consumes taps on the page's empty areas, so they don't reach the views beneath it when
        // the page is added over them, as the search screen does over its results.
        isClickable = true
        addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        })
        // -2 is WRAP_CONTENT for both width and height, so the empty view keeps its own size,
        // centred over the list.
        addView(emptyView, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
    }
