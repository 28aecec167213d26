/*
 * Lazily inflates the theme management layout on each call, optionally making its root the
 * activity's content view.
 */
package io.legado.app.ui.config

import androidx.core.app.ComponentActivity
import androidx.viewbinding.ViewBinding
import io.legado.app.databinding.ActivityThemeManageBinding

internal class ThemeManageBindingFactory(
    private val activity: ComponentActivity,
    private val attachView: Boolean
) : () -> ViewBinding {

    override fun invoke(): ViewBinding {
        return ActivityThemeManageBinding.inflate(activity.layoutInflater).also { binding ->
            if (attachView) {
                // With attachView false the caller must attach binding.root itself.
                activity.setContentView(binding.root)
            }
        }
    }
}
