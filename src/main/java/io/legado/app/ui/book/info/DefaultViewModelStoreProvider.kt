/*
 * Returns the activity's view-model store on each call, so view models obtained through it live in
 * that store.
 */
package io.legado.app.ui.book.info

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class DefaultViewModelStoreProvider(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
