package io.legado.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.SearchView as AppCompatSearchView

/**
 * The search field of the search screens.
 */
class SearchView(context: Context, attrs: AttributeSet? = null) :
    AppCompatSearchView(context, attrs, R.attr.searchViewStyle)
