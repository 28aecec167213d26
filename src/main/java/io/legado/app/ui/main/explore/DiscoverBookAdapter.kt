/*
 * Feeds a RecyclerView with the discovery page's books, using views built in code rather than
 * layouts. Position 0 is always one horizontal row of the source's tags, so every book sits one
 * position later than its index in the list. setItems replaces the books and rebinds everything,
 * while setTags only redraws that first row. Whether a book is on the shelf, and what a tag click
 * does, are both asked of ExploreFragment at bind time.
 */
package io.legado.app.ui.main.explore

import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import io.legado.app.R
import io.legado.app.data.entities.SearchBook
import io.legado.app.lib.theme.accentColor
import io.legado.app.lib.theme.primaryTextColor
import io.legado.app.utils.dpToPx

/**
 * The modern discovery page's books in the waterfall layout: a row of the source's tags first, then
 * the books as cards, each marked when it is on the bookshelf.
 */
class DiscoverBookAdapter(
    private val fragment: ExploreFragment,
) : RecyclerView.Adapter<DiscoverBookAdapter.Holder>() {

    private var items = listOf<SearchBook>()
    private var tags = listOf<DiscoverTagItem>()
    /**
     * The index of the highlighted tag; -1 highlights none.
     */
    private var selectedTag = -1

    /**
     * A holder always creates all four views, but only book rows attach them; the tag row's holder
     * leaves them unused.
     */
    class Holder(val view: LinearLayout) : RecyclerView.ViewHolder(view) {
        val cover = ImageView(view.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        val name = TextView(view.context).apply { textSize = 15f; setTextColor(view.context.primaryTextColor) }
        val info = TextView(view.context).apply { textSize = 12f }
        val shelf = TextView(view.context).apply {
            textSize = 12f
            setTextColor(view.context.accentColor)
            setText(R.string.in_bookshelf)
        }
    }

    fun setItems(list: List<SearchBook>) {
        items = list
        // Rebinds every position, the tag row included.
        notifyDataSetChanged()
    }

    fun clearItems() = setItems(emptyList())

    fun setTags(list: List<DiscoverTagItem>, selected: Int) {
        tags = list
        selectedTag = selected
        // Only the tag row is redrawn; the book cards stay as they are.
        notifyItemChanged(0)
    }

    /**
     * One more than the books, for the tag row at position 0.
     */
    override fun getItemCount() = items.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val root = LinearLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(8.dpToPx(), 6.dpToPx(), 8.dpToPx(), 6.dpToPx())
        }
        val holder = Holder(root)
        if (viewType == 0) {
            (root.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
            // The tag row is a scroll view holding a single LinearLayout; bindTags finds that
            // inner layout by child index, so this order must hold.
            root.addView(HorizontalScrollView(context).apply {
                isHorizontalScrollBarEnabled = false
                addView(LinearLayout(context))
            })
            return holder
        }
        // A column of the title, the info line and the on-shelf marker, placed under the cover.
        val text = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(holder.name)
            addView(holder.info)
            addView(holder.shelf)
        }
        root.orientation = LinearLayout.VERTICAL
        holder.info.maxLines = 2
        // The cover fills the card's width at a fixed 140 dp height.
        root.addView(holder.cover, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 140.dpToPx()))
        root.addView(text)
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (position == 0) {
            bindTags(holder)
            return
        }
        // Shifted by one because position 0 is the tag row.
        val book = items[position - 1]
        holder.name.text = book.name
        // Blank parts are dropped before joining, so author "A", a blank kind and intro "B" give
        // "A · B".
        holder.info.text = listOf(book.author, book.kind.orEmpty(), book.intro.orEmpty())
            .filter { it.isNotBlank() }.joinToString(" · ")
        holder.shelf.isVisible = fragment.isDiscoverBookInBookshelf(book)
        Glide.with(holder.cover).load(book.coverUrl).into(holder.cover)
    }

    private fun bindTags(holder: Holder) {
        // When the layout manager is a staggered grid, full span stretches the tag row across
        // every column; otherwise the row keeps its params.
        if (holder.view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            (holder.view.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
        }
        val row = (holder.view.getChildAt(0) as HorizontalScrollView).getChildAt(0) as LinearLayout
        // The row is rebuilt on every bind, so a reused row does not keep the old tags.
        row.removeAllViews()
        tags.forEachIndexed { index, item ->
            row.addView(TextView(row.context).apply {
                text = item.text
                gravity = Gravity.CENTER
                textSize = 14f
                // Only the tag at selectedTag uses the accent colour.
                setTextColor(if (index == selectedTag) context.accentColor else context.primaryTextColor)
                setPadding(12.dpToPx(), 8.dpToPx(), 12.dpToPx(), 8.dpToPx())
                setOnClickListener { fragment.onDiscoverTagClick(item) }
            })
        }
    }
}
