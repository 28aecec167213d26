/*
 * Supplies the activity's default view-model factory, reading it from the activity on every call
 * rather than holding a copy.
 */
package io.legado.app.ui.book.info

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
