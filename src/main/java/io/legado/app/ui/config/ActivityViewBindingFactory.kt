/*
 * Supplies a no-argument function that inflates the container management layout from the
 * activity's inflater and returns it typed as a plain ViewBinding.
 */
package io.legado.app.ui.config

import androidx.core.app.ComponentActivity
import androidx.viewbinding.ViewBinding

import io.legado.app.databinding.ActivityS3ContainerManageBinding

internal class ActivityViewBindingFactory(
    private val activity: ComponentActivity,
    private val sync: Boolean
) : () -> ViewBinding {

    override fun invoke(): ViewBinding {
        val binding = ActivityS3ContainerManageBinding.inflate(activity.layoutInflater)
        // Only when sync is true does the root become the activity's content view; otherwise it
        // stays unattached.
        if (sync) activity.setContentView(binding.root)
        return binding
    }

}
