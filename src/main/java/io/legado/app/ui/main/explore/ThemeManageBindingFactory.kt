package io.legado.app.ui.main.explore

import android.view.LayoutInflater
import androidx.core.app.ComponentActivity
import androidx.viewbinding.ViewBinding
import io.legado.app.databinding.ActivityThemeManageBinding

internal class ThemeManageBindingFactory(
    private val activity: ComponentActivity,
    private val shouldSetContentView: Boolean,
) : () -> ViewBinding {
    override fun invoke(): ViewBinding {
        val layoutInflater: LayoutInflater = activity.layoutInflater
        return ActivityThemeManageBinding.inflate(layoutInflater).also { binding ->
            if (shouldSetContentView) {
                activity.setContentView(binding.root)
            }
        }
    }
}
