/*
 * Acts as a no-argument function that returns a newly inflated theme-manage binding by delegating
 * to the lambda below.
 */
package io.legado.app.ui.config

import androidx.core.app.ComponentActivity
import androidx.viewbinding.ViewBinding
import io.legado.app.databinding.ActivityThemeManageBinding

class ActivityBindingFactory(
    private val activity: ComponentActivity,
    private val setContentView: Boolean,
) : () -> ViewBinding by {
    ActivityThemeManageBinding.inflate(activity.layoutInflater).also {
        // The root becomes the activity's content only when the flag is set.
        if (setContentView) activity.setContentView(it.root)
    }
}
