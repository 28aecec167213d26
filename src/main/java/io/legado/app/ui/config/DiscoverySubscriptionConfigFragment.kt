/*
 * Builds a Compose settings page with a discovery section and a subscription section, recreating
 * the whole spec from current settings in buildPageSpec. Choice options come from paired
 * string-array resources: one array holds the labels and the other holds the stored values.
 * Selecting an option writes to AppConfig or to updateBooleanSetting. The layout dialog writes
 * AppConfig and then calls refreshSettings. normalizeTargetKey folds preference names and
 * search-jump keys onto the two choice-item keys, and onSettingPreferenceChanged posts on
 * "notifyMain" for the page-mode and layout keys.
 */
package io.legado.app.ui.config

import com.jeremyliao.liveeventbus.LiveEventBus

import io.legado.app.R
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.config.compose.ComposeSettingFragment
import io.legado.app.ui.config.compose.SettingActionSpec
import io.legado.app.ui.config.compose.SettingChoiceOption
import io.legado.app.ui.config.compose.SettingChoiceSpec
import io.legado.app.ui.config.compose.SettingPageSpec
import io.legado.app.ui.config.compose.SettingSectionSpec
import io.legado.app.ui.config.compose.SettingSwitchSpec
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog

class DiscoverySubscriptionConfigFragment : ComposeSettingFragment() {

    /**
     * The two mode keys are the real item keys used in the spec. The three search-jump keys, along
     * with the preference names, only appear as aliases that normalizeTargetKey maps back onto
     * them.
     */
    companion object {
        private const val KEY_DISCOVERY_MODE = "modernDiscoveryMode"
        private const val KEY_RSS_MODE = "modernRssMode"
        private const val KEY_SEARCH_JUMP_DISCOVERY_MODE = "search_jump_modernDiscoveryMode"
        private const val KEY_SEARCH_JUMP_RSS_MODE = "search_jump_modernRssMode"
        private const val KEY_SEARCH_JUMP_MODERN_RSS_PAGE = "search_jump_modernRssPage"
        private const val PAGE_MODE_LEGACY = "legacy"
        private const val PAGE_MODE_MODERN = "modern"
        /**
         * A value's position in this list is its index in the layout dialog. Value 1 is labelled
         * list, 2 waterfall and 3 grid by discoveryLayoutLabel.
         */
        private val DISCOVERY_LAYOUT_VALUES = listOf(1, 2, 3)
    }

    override val titleRes: Int = R.string.discovery_subscription_settings_title

    override fun buildPageSpec(): SettingPageSpec {
        // Settings are read once per build, so each summary and the layout item's enabled flag
        // show the state as it was at build time. The layout action is enabled only while this
        // string equals "modern".
        val discoveryMode = AppConfig.discoveryPageMode
        // The RSS mode is stored as a boolean that defaults to true and is turned into the
        // "modern" or "legacy" value for the choice item. For example, false becomes "legacy", and
        // choosing "modern" writes true back.
        val rssModern = booleanSetting("modernRssPage", true)
        return SettingPageSpec(
            titleRes = titleRes,
            sections = listOf(
                SettingSectionSpec(
                    title = getString(R.string.discovery_settings_title),
                    items = listOf(
                        SettingChoiceSpec(
                            key = KEY_DISCOVERY_MODE,
                            title = getString(R.string.modern_discovery_page),
                            options = pageModeOptions(
                                R.array.discovery_page_mode_entries,
                                R.array.discovery_page_mode_values
                            ),
                            selectedValue = discoveryMode,
                            onSelect = { AppConfig.discoveryPageMode = it },
                            summary = pageModeLabel(
                                R.array.discovery_page_mode_entries,
                                R.array.discovery_page_mode_values,
                                discoveryMode
                            ),
                            searchAliases = listOf(
                                "discoveryPageMode",
                                "modernDiscoveryPage",
                                KEY_SEARCH_JUMP_DISCOVERY_MODE
                            )
                        ),
                        SettingActionSpec(
                            key = "discoveryPageLayout",
                            title = getString(R.string.discovery_page_layout),
                            summary = discoveryLayoutSummary(),
                            enabled = discoveryMode == PAGE_MODE_MODERN,
                            onClick = { showDiscoveryLayoutDialog() }
                        ),
                        SettingSwitchSpec(
                            key = "importAllowPrivateNetwork",
                            title = getString(R.string.import_allow_private_network),
                            checked = AppConfig.importAllowPrivateNetwork,
                            onCheckedChange = { updateBooleanSetting("importAllowPrivateNetwork", it) },
                            summary = getString(R.string.import_allow_private_network_summary)
                        )
                    )
                ),
                SettingSectionSpec(
                    title = getString(R.string.subscription_settings_title),
                    items = listOf(
                        SettingChoiceSpec(
                            key = KEY_RSS_MODE,
                            title = getString(R.string.modern_rss_page),
                            options = pageModeOptions(
                                R.array.rss_page_mode_entries,
                                R.array.page_mode_values
                            ),
                            selectedValue = if (rssModern) PAGE_MODE_MODERN else PAGE_MODE_LEGACY,
                            onSelect = { updateBooleanSetting("modernRssPage", it == PAGE_MODE_MODERN) },
                            summary = pageModeLabel(
                                R.array.rss_page_mode_entries,
                                R.array.page_mode_values,
                                if (rssModern) PAGE_MODE_MODERN else PAGE_MODE_LEGACY
                            ),
                            searchAliases = listOf(
                                "modernRssPage",
                                KEY_SEARCH_JUMP_MODERN_RSS_PAGE,
                                KEY_SEARCH_JUMP_RSS_MODE
                            )
                        )
                    )
                )
            )
        )
    }

    // Maps preference and search-jump keys onto the keys of the choice items
    override fun normalizeTargetKey(rawKey: String): String {
        // Example: "modernRssPage" and "search_jump_modernRssMode" both become "modernRssMode".
        // Any key not listed is returned unchanged.
        return when (rawKey) {
            "discoveryPageMode",
            "modernDiscoveryPage",
            KEY_SEARCH_JUMP_DISCOVERY_MODE -> KEY_DISCOVERY_MODE
            "modernRssPage",
            KEY_SEARCH_JUMP_MODERN_RSS_PAGE,
            KEY_SEARCH_JUMP_RSS_MODE -> KEY_RSS_MODE
            else -> rawKey
        }
    }

    /**
     * Only these four keys post the event, and every other changed key is ignored.
     */
    override fun onSettingPreferenceChanged(key: String) {
        when (key) {
            "discoveryPageMode", "modernRssPage", "modernDiscoveryPage", "discoveryPageLayout" -> {
                // Posts false on the "notifyMain" channel of LiveEventBus.
                LiveEventBus.get<Boolean>("notifyMain").post(false)
            }
        }
    }

    /**
     * Shows the three layouts as a single-choice list with the stored layout preselected. If the
     * stored value is not 1, 2 or 3, indexOf gives -1 and nothing is preselected.
     */
    fun showDiscoveryLayoutDialog() {
        requireContext().showComposeChoiceListDialog(
            title = getString(R.string.discovery_page_layout),
            optionLabels = DISCOVERY_LAYOUT_VALUES.map { discoveryLayoutLabel(it) },
            selectedIndex = DISCOVERY_LAYOUT_VALUES.indexOf(AppConfig.discoveryPageLayout),
            negativeText = getString(R.string.cancel)
        ) { which ->
            val value = DISCOVERY_LAYOUT_VALUES.getOrNull(which) ?: return@showComposeChoiceListDialog
            // getOrNull drops an index outside the list and returns before anything is saved. For
            // a valid index, the layout is stored and then refreshSettings is called.
            AppConfig.discoveryPageLayout = value
            refreshSettings()
        }
    }

    /**
     * Inserts the label of the stored layout into the discovery_page_layout_summary format string.
     */
    private fun discoveryLayoutSummary(): String {
        return getString(
            R.string.discovery_page_layout_summary,
            discoveryLayoutLabel(AppConfig.discoveryPageLayout)
        )
    }

    /**
     * Any value other than 2 or 3 falls to the list label, including 1 and any unexpected number
     * such as 0.
     */
    private fun discoveryLayoutLabel(value: Int): String {
        return when (value) {
            2 -> getString(R.string.discovery_page_layout_waterfall)
            3 -> getString(R.string.discovery_page_layout_grid)
            else -> getString(R.string.discovery_page_layout_list)
        }
    }

    /**
     * The values array decides how many options there are and what each stores. When the entries
     * array is shorter, the missing label falls back to the value itself. For example, with three
     * values and two entries, the third option is labelled with its own value.
     */
    private fun pageModeOptions(entriesRes: Int, valuesRes: Int): List<SettingChoiceOption> {
        val entries = resources.getStringArray(entriesRes)
        return resources.getStringArray(valuesRes).mapIndexed { index, value ->
            SettingChoiceOption(
                value = value,
                label = entries.getOrElse(index) { value }
            )
        }
    }

    /**
     * Rebuilds the options on each call and returns the label of the option whose value matches.
     * If no value matches, it returns an empty string.
     */
    private fun pageModeLabel(entriesRes: Int, valuesRes: Int, selectedValue: String): String {
        return pageModeOptions(entriesRes, valuesRes)
            .firstOrNull { it.value == selectedValue }
            ?.label
            ?.toString()
            .orEmpty()
    }
}
