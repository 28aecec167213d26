/*
 * Acts as a callable that inflates the theme-manage layout binding with the activity's inflater
 * and, if asked, sets its root as the content view.
 */
package io.legado.app.ui.book.read.config

import androidx.core.app.ComponentActivity
import androidx.viewbinding.ViewBinding
import io.legado.app.databinding.ActivityThemeManageBinding

// 为 Activity 补齐 viewbinding 委托所需的 inflate 依赖。
internal class ActivityBindingInflater(
    private val activity: ComponentActivity,
    private val setContentView: Boolean
) : () -> ViewBinding {
    override fun invoke(): ViewBinding {
        val binding = ActivityThemeManageBinding.inflate(activity.layoutInflater)
        // When false, the caller must attach the binding's root itself.
        if (setContentView) {
            activity.setContentView(binding.root)
        }
        return binding
    }
}
