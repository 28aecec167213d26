/*
 * Shows a popup of actions for selected text at a given position. By default it holds a horizontal
 * row of six built-in actions; an arrow swaps that row for a vertical list of activities that
 * answer ACTION_PROCESS_TEXT. show() stores the text that every action works on, resets to the
 * built-in row and places the popup. A tap goes through onAction, which dispatches on the action
 * id to a local call, to the callback or to the other app's activity, and then dismisses the
 * popup. Every dismissal ends in callBack.onMenuActionFinally().
 */
package io.legado.app.ui.book.read

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.legado.app.R
import io.legado.app.databinding.PopupActionMenuBinding
import io.legado.app.ui.dict.DictDialog
import io.legado.app.utils.dpToPx
import io.legado.app.utils.sendToClip
import io.legado.app.utils.share
import io.legado.app.utils.showDialogFragment

/**
 * The menu over selected text: copy, share, search in the book, look up in the dictionary, share as an image and keep
 * as a bookmark; the arrow shows the text
 * actions of other apps (PROCESS_TEXT).
 */
class TextActionMenu(private val context: Context, private val callBack: CallBack) :
    PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    /**
     * Inflated once; every show reuses the same views.
     */
    private val binding = PopupActionMenuBinding.inflate(LayoutInflater.from(context))
    /**
     * Replaced on each show; actions read it when tapped, not when built.
     */
    private var selectedText = ""

    /**
     * Each pair is an action id and a string resource; the index becomes the first argument. The
     * intent is null because onAction handles built-ins by their id.
     */
    private val actions = listOf(
        "copy" to R.string.copy_text, "share" to R.string.share, "search" to R.string.search_in_book,
        "dict" to R.string.dict, "shareImage" to R.string.share_note_image, "bookmark" to R.string.bookmark
    ).mapIndexed { i, (id, title) -> TextMenuAction(i, id, context.getString(title), null) }

    /**
     * The package manager query runs on first access, which happens in showMore during the first
     * show. Entries are numbered from actions.size, 6 here, so they follow the built-ins. Each
     * entry uses the activity class name as its id and a copy of the intent aimed at that exact
     * activity.
     */
    private val moreActions by lazy {
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
        context.packageManager.queryIntentActivities(intent, 0).mapIndexed { i, info ->
            TextMenuAction(
                actions.size + i, info.activityInfo.name,
                info.loadLabel(context.packageManager).toString(),
                Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name)
            )
        }
    }

    init {
        contentView = binding.root
        // The popup is not focusable, so touches outside it reach the window behind and can
        // dismiss it.
        isOutsideTouchable = true
        isFocusable = false
        binding.recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The built-in row gets its adapter at once; the list of other apps gets its adapter only
        // when first opened.
        binding.recyclerView.adapter = Adapter(actions)
        binding.recyclerViewMore.layoutManager = LinearLayoutManager(context)
        binding.ivMenuNext.setOnClickListener { showMore(true) }
        binding.ivMenuPrev.setOnClickListener { showMore(false) }
        // This runs on every dismissal, including the one at the end of onAction, so the host can
        // clear the selection state in one place.
        setOnDismissListener { callBack.onMenuActionFinally() }
    }

    /**
     * With TOP|START gravity, x and y are offsets from the top-left of the anchor's window.
     */
    fun show(anchor: View, text: String, x: Int, y: Int) {
        selectedText = text
        // Resets to the built-in row each time, even if the menu was last closed while showing the
        // list of other apps.
        showMore(false)
        showAtLocation(anchor, Gravity.TOP or Gravity.START, x, y)
    }

    /**
     * Switches between the two lists; the adapter for other apps is attached once, on the first
     * switch to it.
     */
    private fun showMore(more: Boolean) = binding.run {
        if (more && recyclerViewMore.adapter == null) recyclerViewMore.adapter = Adapter(moreActions)
        recyclerView.isVisible = !more
        recyclerViewMore.isVisible = more
        ivMenuPrev.isVisible = more
        // The forward arrow is hidden when no app answers PROCESS_TEXT. Reading moreActions here
        // triggers the query.
        ivMenuNext.isVisible = !more && moreActions.isNotEmpty()
    }

    /**
     * Built-in ids are matched first. Any other id falls through to the stored intent, which only
     * entries for other apps have.
     */
    private fun onAction(action: TextMenuAction) {
        when (action.actionId) {
            "copy" -> context.sendToClip(selectedText)
            "share" -> context.share(selectedText)
            "shareImage" -> callBack.shareNoteImage(selectedText)
            "search" -> callBack.searchInBook(selectedText)
            "bookmark" -> callBack.addBookmark(selectedText)
            "dict" -> (context as? AppCompatActivity)?.showDialogFragment(DictDialog(selectedText))
            else -> action.intent?.let {
                // Copying the stored intent keeps EXTRA_PROCESS_TEXT from being added to the
                // shared instance on every tap.
                context.startActivity(Intent(it).putExtra(Intent.EXTRA_PROCESS_TEXT, selectedText))
            }
        }
        // Closes after every action, which in turn triggers onMenuActionFinally.
        dismiss()
    }

    /**
     * An inner class so that rows can call onAction; rows are plain TextViews built in code with
     * no layout file.
     */
    private inner class Adapter(val items: List<TextMenuAction>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = TextView(parent.context).apply {
                setPadding(12.dpToPx(), 10.dpToPx(), 12.dpToPx(), 10.dpToPx())
                setTextColor(ContextCompat.getColor(context, R.color.primaryText))
            }
            // An anonymous holder is enough because binding needs only itemView.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val action = items[position]
            (holder.itemView as TextView).text = action.title
            // The listener is set on every bind, so a recycled row acts on the item it now shows.
            holder.itemView.setOnClickListener { onAction(action) }
        }
    }

    /**
     * Implemented by the host to run the actions that need the reader.
     */
    interface CallBack {
        fun searchInBook(text: String)
        fun shareNoteImage(text: String)
        fun addBookmark(text: String)
        fun onMenuActionFinally()
    }
}
