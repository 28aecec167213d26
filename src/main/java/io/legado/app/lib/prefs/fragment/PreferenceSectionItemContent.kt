/*
 * Draws one lazy-list item as a preference section panel. It holds the palettes, corner radius and
 * callbacks once. On each call it looks up the section by its index and passes it to
 * PreferenceSectionPanel with the shared settings, the scroll target key and its consumed
 * callback.
 */
package io.legado.app.lib.prefs.fragment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import io.legado.app.lib.prefs.SeekPreference
import io.legado.app.ui.widget.compose.AppSettingPalette
import io.legado.app.ui.widget.compose.LegadoMiuixPalette

// Lazy list item content that draws the section panel at the given index.
class PreferenceSectionItemContent(
    private val items: List<Any?>,
    private val colors: AppSettingPalette,
    private val switchPalette: LegadoMiuixPalette,
    private val panelRadiusPx: Float,
    private val onPreferenceClick: (Preference) -> Unit,
    private val onSwitchChange: (SwitchPreferenceCompat, Boolean) -> Unit,
    private val onSeekChange: (SeekPreference, Int) -> Unit,
    private val scrollTargetKey: String?,
    private val onScrollTargetConsumed: () -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        // Each entry of items must be a ComposePreferenceSection, because any other type makes
        // this cast throw ClassCastException.
        val section = items[index] as ComposePreferenceSection
        // Every section gets the same scroll target key, and the lazy item scope is not used.
        PreferenceSectionPanel(
            section = section,
            colors = colors,
            switchPalette = switchPalette,
            panelRadiusPx = panelRadiusPx,
            onPreferenceClick = onPreferenceClick,
            onSwitchChange = onSwitchChange,
            onSeekChange = onSeekChange,
            scrollTargetKey = scrollTargetKey,
            onScrollTargetConsumed = onScrollTargetConsumed
        )
    }
}
