/*
 * Builds a one-section settings page with a single choice item for the bookshelf group style. The
 * options come from a string array, and each option's value is its index as text. Selecting an
 * option parses that value and writes it back to AppConfig.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.config.compose.ComposeSettingFragment
import io.legado.app.ui.config.compose.SettingChoiceOption
import io.legado.app.ui.config.compose.SettingChoiceSpec
import io.legado.app.ui.config.compose.SettingPageSpec
import io.legado.app.ui.config.compose.SettingSectionSpec

/** Interface settings: the bookshelf's style (the groups as pages or as folders), which the main screen shows on return. */
class InterfaceConfigFragment : ComposeSettingFragment() {

    override val titleRes: Int = R.string.interface_setting

    override fun buildPageSpec(): SettingPageSpec {
        // Option values are array indexes, so the second label gets "1" and choosing it stores 1.
        // The summary uses getOrNull, so a stored style outside the array shows no summary instead
        // of throwing.
        val styles = resources.getStringArray(R.array.group_style)
        return SettingPageSpec(
            titleRes = titleRes,
            sections = listOf(
                SettingSectionSpec(
                    title = getString(R.string.bookshelf),
                    items = listOf(
                        SettingChoiceSpec(
                            key = "bookGroupStyle",
                            title = getString(R.string.group_style),
                            options = styles.mapIndexed { index, label -> SettingChoiceOption(index.toString(), label) },
                            selectedValue = AppConfig.bookGroupStyle.toString(),
                            onSelect = { AppConfig.bookGroupStyle = it.toInt() },
                            summary = styles.getOrNull(AppConfig.bookGroupStyle)
                        )
                    )
                )
            )
        )
    }
}
