/*
 * Callable that inflates the theme-manage binding with the activity's inflater and returns it,
 * also making its root the content view when setContentView is true.
 */
package io.legado.app.ui.book.read.config

import androidx.core.app.ComponentActivity
import androidx.viewbinding.ViewBinding
import io.legado.app.databinding.ActivityThemeManageBinding

class ActivityBindingInflater(
    private val activity: ComponentActivity,
    private val setContentView: Boolean
) : () -> ViewBinding {
    override fun invoke(): ViewBinding {
        return ActivityThemeManageBinding.inflate(activity.layoutInflater).also {
            if (setContentView) {
                activity.setContentView(it.root)
            }
        }
    }
}
