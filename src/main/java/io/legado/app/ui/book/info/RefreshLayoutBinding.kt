/*
 * A view binding whose root is the activity's refreshLayout, read afresh on each getRoot call.
 */
package io.legado.app.ui.book.info

import android.view.View
import androidx.viewbinding.ViewBinding

class RefreshLayoutBinding(private val activity: BookInfoComposeActivity) : ViewBinding {
    override fun getRoot(): View = activity.refreshLayout
}
