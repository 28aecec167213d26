/*
 * Each call inflates a fresh theme-manage binding from the activity's layout inflater and returns
 * it. The binding can optionally be installed as the activity's content view.
 */
package io.legado.app.ui.config

import androidx.core.app.ComponentActivity
import androidx.viewbinding.ViewBinding
import io.legado.app.databinding.ActivityThemeManageBinding

class ViewBindingFactory(
    private val activity: ComponentActivity,
    private val shouldSetContentView: Boolean
) : () -> ViewBinding {

    override fun invoke(): ViewBinding {
        val binding = ActivityThemeManageBinding.inflate(activity.layoutInflater)

        // When false, the binding is only inflated and returned, and its root is left unattached.
        if (shouldSetContentView) {
            activity.setContentView(binding.root)
        }

        return binding
    }
}
