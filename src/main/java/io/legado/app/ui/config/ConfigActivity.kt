/*
 * Opens one settings page chosen by the string extra. It maps the tag to a settings fragment, sets
 * the toolbar title from the fragment's titleRes and puts the fragment into the frame layout.
 */
package io.legado.app.ui.config

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.legado.app.R
import io.legado.app.databinding.ActivityConfigBinding
import io.legado.app.ui.config.compose.ComposeSettingFragment

/** Shows one settings page, named by the extra [EXTRA_CONFIG], under its title. */
class ConfigActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_CONFIG = "configTag"
        const val BACKUP_CONFIG = "backupConfig"
        const val DISCOVERY_SUBSCRIPTION_CONFIG = "discoverySubscriptionConfig"
        const val AI_CONFIG = "aiConfig"
        const val INTERFACE_CONFIG = "interfaceConfig"
    }

    private val binding by lazy { ActivityConfigBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val fragment: ComposeSettingFragment = when (intent.getStringExtra(EXTRA_CONFIG)) {
            BACKUP_CONFIG -> BackupConfigFragment()
            DISCOVERY_SUBSCRIPTION_CONFIG -> DiscoverySubscriptionConfigFragment()
            AI_CONFIG -> AiConfigFragment()
            INTERFACE_CONFIG -> InterfaceConfigFragment()
            else -> return finish()
        }
        binding.titleBar.toolbar.setTitle(fragment.titleRes)
        // After recreation, the fragment manager restores the earlier fragment. The newly built
        // one is then used only for the title.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.configFrameLayout, fragment).commit()
        }
    }
}
