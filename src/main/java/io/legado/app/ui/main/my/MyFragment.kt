/*
 * A fixed list of Row values pairs a title and a summary string resource with a lambda that builds
 * an Intent. onCreateView draws the rows in a Compose lazy column, and a tap starts whatever
 * Intent that row's lambda returns at that moment. Several rows go through config, which opens the
 * same ConfigActivity and tells the screens apart only by the EXTRA_CONFIG extra. Every Intent is
 * built when the row is tapped, never when the fragment is constructed.
 */
package io.legado.app.ui.main.my

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import io.legado.app.R
import io.legado.app.ui.config.ConfigActivity
import io.legado.app.ui.config.LibraryContainerManageActivity
import io.legado.app.ui.config.TopBarManageActivity
import io.legado.app.ui.dict.rule.DictRuleActivity
import io.legado.app.ui.file.FileManageActivity
import io.legado.app.ui.widget.compose.AppManagementLazyColumn
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette

/** The "my" page: one row per settings or management screen, which a tap opens. */
class MyFragment : Fragment() {

    /**
     * intent is a function rather than an Intent because rows is built when the fragment is
     * constructed, before it has a context, and requireContext would throw there. title is also
     * the lazy-list item key, so each row needs its own title resource.
     */
    private class Row(val title: Int, val summary: Int, val intent: () -> Intent)

    /**
     * The order of this list is the order the rows appear on screen. The lambdas are only called
     * from the row click handler, after the view exists.
     */
    private val rows = listOf(
        Row(R.string.backup_restore, R.string.backup_restore_summary) { config(ConfigActivity.BACKUP_CONFIG) },
        Row(R.string.discovery_subscription_settings_title, R.string.discovery_subscription_settings_summary) {
            config(ConfigActivity.DISCOVERY_SUBSCRIPTION_CONFIG)
        },
        Row(R.string.ai_config, R.string.ai_config_summary) { config(ConfigActivity.AI_CONFIG) },
        Row(R.string.library_container_manage, R.string.library_container_manage_summary) {
            Intent(requireContext(), LibraryContainerManageActivity::class.java)
        },
        Row(R.string.theme_manage, R.string.theme_manage_summary) {
            Intent(requireContext(), io.legado.app.ui.config.ThemeManageActivity::class.java)
        },
        Row(R.string.navigation_bar_manage, R.string.navigation_bar_manage_summary) {
            Intent(requireContext(), io.legado.app.ui.config.NavigationBarManageActivity::class.java)
        },
        Row(R.string.top_bar_manage, R.string.top_bar_manage_summary) {
            Intent(requireContext(), TopBarManageActivity::class.java)
        },
        Row(R.string.dict_rule, R.string.dict_rule_summary) { Intent(requireContext(), DictRuleActivity::class.java) },
        Row(R.string.txt_toc_rule, R.string.txt_toc_rule_summary) {
            Intent(requireContext(), io.legado.app.ui.book.toc.rule.TxtTocRuleActivity::class.java)
        },
        Row(R.string.file_manage, R.string.file_manage_summary) { Intent(requireContext(), FileManageActivity::class.java) },
        Row(R.string.cache_manage, R.string.cache_manage_row_summary) {
            Intent(requireContext(), io.legado.app.ui.book.cache.CacheManageActivity::class.java)
        },
        Row(R.string.bubble_manage, R.string.bubble_manage_summary) {
            Intent(requireContext(), io.legado.app.ui.config.BubbleManageActivity::class.java)
        },
        Row(R.string.advanced_tip_manage, R.string.advanced_tip_manage_summary) {
            Intent(requireContext(), io.legado.app.ui.config.AdvancedTipManageActivity::class.java)
        },
        Row(R.string.advanced_title_manage, R.string.advanced_title_manage_summary) {
            Intent(requireContext(), io.legado.app.ui.config.AdvancedTitleManageActivity::class.java)
        },
        Row(R.string.share_note_template_manage, R.string.share_note_template_manage_summary) {
            Intent(requireContext(), io.legado.app.ui.config.ShareNoteTemplateManageActivity::class.java)
        },
        Row(R.string.cover_collection_manage, R.string.cover_collection_manage_summary) {
            Intent(requireContext(), io.legado.app.ui.config.CoverCollectionManageActivity::class.java)
        },
        Row(R.string.interface_setting, R.string.interface_setting_summary) { config(ConfigActivity.INTERFACE_CONFIG) },
    )

    /**
     * Each config row starts the same ConfigActivity class and differs only in the tag passed
     * under EXTRA_CONFIG.
     */
    private fun config(tag: String) =
        Intent(requireContext(), ConfigActivity::class.java).putExtra(ConfigActivity.EXTRA_CONFIG, tag)

    /**
     * No XML layout is used; the whole page is a ComposeView created with the fragment's context.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                LegadoComposeTheme {
                    // The palette is remembered once and handed to both the column and every row,
                    // so they share the same colours.
                    val palette = rememberAppManagementPalette()
                    AppManagementLazyColumn(
                        palette = palette,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 12.dp)
                    ) {
                        // Each Row becomes its own lazy item keyed by its title resource id. A
                        // duplicate title id among the rows would give two items the same key.
                        rows.forEach { row ->
                            item(key = row.title) {
                                AppManagementListRow(
                                    title = getString(row.title),
                                    palette = palette,
                                    subtitle = getString(row.summary),
                                    onClick = { startActivity(row.intent()) }
                                )
                            }
                        }
                    }
                }
            }
        }
}
