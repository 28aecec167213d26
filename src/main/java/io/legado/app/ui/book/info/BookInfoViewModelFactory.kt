/*
 * Supplies the activity's default ViewModel factory as a function. The factory is read only when
 * that function is called.
 */
package io.legado.app.ui.book.info

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class BookInfoViewModelFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
