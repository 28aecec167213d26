/*
 * Inflates the theme-manage layout binding whenever invoked and, if asked, installs it as the
 * activity's content view.
 */
package io.legado.app.ui.main.explore

import androidx.core.app.ComponentActivity
import androidx.viewbinding.ViewBinding
import io.legado.app.databinding.ActivityThemeManageBinding

internal class ThemeManageBindingFactory(
    private val activity: ComponentActivity,
    private val shouldSetContentView: Boolean,
) : () -> ViewBinding {
    override fun invoke(): ViewBinding {
        return ActivityThemeManageBinding.inflate(activity.layoutInflater).also { binding ->
            if (shouldSetContentView) {
                activity.setContentView(binding.root)
            }
        }
    }
}
