/*
 * Inflates the theme-manage layout binding from the activity's inflater and, when told to,
 * installs its root as the activity's content view.
 */
package io.legado.app.ui.config

import androidx.core.app.ComponentActivity
import androidx.viewbinding.ViewBinding
import io.legado.app.databinding.ActivityThemeManageBinding

class ShareNoteTemplateBindingFactory(
    private val activity: ComponentActivity,
    private val setContentView: Boolean
) : () -> ViewBinding {

    override fun invoke(): ViewBinding {
        return ActivityThemeManageBinding.inflate(activity.layoutInflater).apply {
            // When false, the binding is returned unattached and the caller must place its root;
            // each call inflates a new binding.
            if (setContentView) {
                activity.setContentView(root)
            }
        }
    }
}
