/*
 * Provides the in-book search panel: it trims the key, asks the host to search through
 * CallBack.searchContent, and later receives the hits through upSearchResult. The hits are kept
 * twice, as SearchResult objects in results and as display strings in the adapter. Both are filled
 * in the same order, so a tapped row's position picks its SearchResult. Opening a hit or pressing
 * exit hides the panel before calling back.
 */
package io.legado.app.ui.book.read

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import io.legado.app.R

/**
 * The in-book search: a key, the hits of all cached chapters (chapter title and the text around
 * the hit); a tap on a hit opens the book there.
 */
class SearchMenu(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var callBack: CallBack? = null

    private val etSearchKey: EditText
    private val tvSearchResult: TextView
    private val lvSearchResult: ListView
    /**
     * Kept in step with the adapter, index for index.
     */
    private val results = arrayListOf<SearchResult>()
    private val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_search_menu, this, true)
        // Being clickable, the panel takes the taps that land on it, so they do not reach the page
        // beneath.
        isClickable = true
        etSearchKey = ViewCompat.requireViewById(this, R.id.et_search_key)
        tvSearchResult = ViewCompat.requireViewById(this, R.id.tv_search_result)
        lvSearchResult = ViewCompat.requireViewById(this, R.id.lv_search_result)
        lvSearchResult.adapter = adapter
        lvSearchResult.setOnItemClickListener { _, _, position, _ ->
            isVisible = false
            // The position is valid in results because upSearchResult fills results and the
            // adapter from the same list.
            callBack?.openSearchResult(results[position])
        }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_start_search).setOnClickListener { search() }
        etSearchKey.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                search()
                true
            } else false
        }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_exit).setOnClickListener {
            isVisible = false
            callBack?.exitSearchMenu()
        }
    }

    /** Opens the search; with a [key] it is searched at once. */
    fun show(key: String? = null) {
        isVisible = true
        // Focus goes to the key field, so the user can type at once.
        etSearchKey.requestFocus()
        if (key != null) {
            etSearchKey.setText(key)
            search()
        }
    }

    private fun search() {
        val key = etSearchKey.text.toString().trim()
        // An empty or blank key starts no search, and the result label keeps its previous text.
        if (key.isEmpty()) return
        // The label reads "searching" until the host answers with upSearchResult.
        tvSearchResult.setText(R.string.searching)
        callBack?.searchContent(key)
    }

    fun upSearchResult(list: List<SearchResult>) {
        // The previous hits are replaced, not added to.
        results.clear()
        results.addAll(list)
        adapter.clear()
        // Each row shows the chapter title on one line and the text around the hit below it.
        adapter.addAll(list.map { "${it.chapterTitle}\n${it.snippet}" })
        tvSearchResult.text = context.getString(R.string.search_content_result, list.size)
    }

    /** A hit: its chapter, its position in the chapter's text and the key's length. */
    data class SearchResult(
        val chapterIndex: Int,
        val chapterTitle: String,
        val chapterPos: Int,
        val length: Int,
        val snippet: String,
    )

    interface CallBack {
        fun searchContent(key: String)
        fun openSearchResult(result: SearchResult)
        fun exitSearchMenu()
    }
}
