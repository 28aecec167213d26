/*
 * Inflates the theme-manage layout binding with the activity's layout inflater and returns it as a
 * generic ViewBinding. It can also make the binding's root the activity's content view.
 */
package io.legado.app.ui.book.read.config

import androidx.core.app.ComponentActivity
import androidx.viewbinding.ViewBinding
import io.legado.app.databinding.ActivityThemeManageBinding

internal class ViewBindingInflater(
    private val activity: ComponentActivity,
    private val setContentView: Boolean
) : () -> ViewBinding {
    override fun invoke(): ViewBinding {
        val binding = ActivityThemeManageBinding.inflate(activity.layoutInflater)
        // When this is false, the caller must attach binding.root itself.
        if (setContentView) {
            activity.setContentView(binding.root)
        }
        return binding
    }
}
