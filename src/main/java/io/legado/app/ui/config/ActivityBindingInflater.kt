/*
 * Inflates the theme-management layout binding from the activity's layout inflater and returns it,
 * setting its root as the activity's content view only when asked to.
 */
package io.legado.app.ui.config

import androidx.core.app.ComponentActivity
import androidx.viewbinding.ViewBinding
import io.legado.app.databinding.ActivityThemeManageBinding

private class ActivityBindingInflater(
    private val thisViewBinding: ComponentActivity,
    private val withContentView: Boolean
) : () -> ViewBinding {
    override fun invoke(): ViewBinding {
        val inflater = thisViewBinding.layoutInflater
        val binding = ActivityThemeManageBinding.inflate(inflater)
        // When false, the caller must attach binding.root itself.
        if (withContentView) {
            thisViewBinding.setContentView(binding.root)
        }
        return binding
    }
}
