/*
 * Returns the activity's ViewModelStore each time it is called, so ViewModels are scoped to that
 * activity.
 */
package io.legado.app.ui.book.info

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class BookInfoViewModelStore(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
