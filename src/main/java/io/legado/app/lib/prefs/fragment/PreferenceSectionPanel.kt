/*
 * Draws one settings section in Compose from androidx Preference objects: an optional title, then
 * a rounded panel with one row per visible preference. Each row picks its layout from the
 * preference's runtime type: a switch, a value label over a stepper slider, or a plain clickable
 * text row. Rows never write to the preference; every change goes out through the callbacks. A row
 * whose key matches the scroll target is tinted and is brought into view once, and then the caller
 * is told to clear the target.
 */
package io.legado.app.lib.prefs.fragment

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import io.legado.app.lib.prefs.SeekPreference
import io.legado.app.ui.widget.compose.AppSettingPalette
import io.legado.app.ui.widget.compose.AppThemedStepperSlider
import io.legado.app.ui.widget.compose.LegadoMiuixPalette
import io.legado.app.ui.widget.compose.appSettingPanelBackground

/**
 * One section of a settings page: its title, then a panel with a row per visible preference. A
 * switch row reports [onSwitchChange], a seek row [onSeekChange], any other row
 * [onPreferenceClick]. The row whose key is [scrollTargetKey] is scrolled into view and marked,
 * then [onScrollTargetConsumed] is called.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PreferenceSectionPanel(
    section: ComposePreferenceSection,
    colors: AppSettingPalette,
    switchPalette: LegadoMiuixPalette,
    panelRadiusPx: Float,
    onPreferenceClick: (Preference) -> Unit,
    onSwitchChange: (SwitchPreferenceCompat, Boolean) -> Unit,
    onSeekChange: (SeekPreference, Int) -> Unit,
    scrollTargetKey: String?,
    onScrollTargetConsumed: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        // The title is drawn only when it is non-null and not blank, so a blank title leaves no
        // empty gap above the panel.
        section.title?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = it.toString(),
                modifier = Modifier.padding(start = 8.dp, bottom = 6.dp),
                color = colors.accent,
                fontSize = 13.sp
            )
        }
        Column(
            Modifier
                .fillMaxWidth()
                .appSettingPanelBackground(colors.row, null, colors.divider, panelRadiusPx)
        ) {
            // Hidden rows are skipped entirely, so they can never be the scroll target. Each
            // visible row gets its own requester, remembered by its place in this loop and
            // attached through the row's modifier.
            section.rows.filter { it.isVisible }.forEach { preference ->
                val requester = remember { BringIntoViewRequester() }
                // A null target matches nothing, even a preference whose key is also null.
                val isTarget = scrollTargetKey != null && preference.key == scrollTargetKey
                if (isTarget) {
                    // The effect is keyed on the target key, so it runs once per new target. If
                    // the row stops matching before scrolling ends, the effect leaves the
                    // composition and is cancelled before the consumed callback runs.
                    LaunchedEffect(scrollTargetKey) {
                        // This suspends until the scroll settles, so the consumed callback follows
                        // only once the row is in view.
                        requester.bringIntoView()
                        onScrollTargetConsumed()
                    }
                }
                // The highlight follows isTarget, so the row stays tinted for as long as the
                // caller keeps the key set.
                PreferenceRow(
                    preference = preference,
                    colors = colors,
                    switchPalette = switchPalette,
                    highlighted = isTarget,
                    modifier = Modifier.bringIntoViewRequester(requester),
                    onPreferenceClick = onPreferenceClick,
                    onSwitchChange = onSwitchChange,
                    onSeekChange = onSeekChange
                )
            }
        }
    }
}

/**
 * The three layouts share rowModifier, so each one gets the requester, the 52 dp minimum height,
 * the highlight and the fading of a disabled row.
 */
@Composable
private fun PreferenceRow(
    preference: Preference,
    colors: AppSettingPalette,
    switchPalette: LegadoMiuixPalette,
    highlighted: Boolean,
    modifier: Modifier,
    onPreferenceClick: (Preference) -> Unit,
    onSwitchChange: (SwitchPreferenceCompat, Boolean) -> Unit,
    onSeekChange: (SeekPreference, Int) -> Unit,
) {
    val enabled = preference.isEnabled
    // The background comes before alpha, so a disabled target row also fades its 14% accent tint.
    // Callers add clickable before padding, so the ripple fills the whole row.
    val rowModifier = modifier
        .fillMaxWidth()
        .heightIn(min = 52.dp)
        .background(if (highlighted) colors.accent.copy(alpha = 0.14f) else Color.Transparent)
        .alpha(if (enabled) 1f else 0.5f)
    when (preference) {
        is SwitchPreferenceCompat -> Row(
            rowModifier
                .clickable(enabled = enabled) { onSwitchChange(preference, !preference.isChecked) }
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RowTexts(preference, colors, Modifier.weight(1f))
            // A tap on the row sends the inverse of isChecked, and the switch sends its own new
            // value. Both show preference.isChecked, so the switch only moves once that value
            // changes and the row is composed again.
            Switch(
                checked = preference.isChecked,
                onCheckedChange = { onSwitchChange(preference, it) },
                enabled = enabled,
                colors = SwitchDefaults.colors(checkedTrackColor = switchPalette.accent)
            )
        }
        is SeekPreference -> Column(rowModifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                RowTexts(preference, colors, Modifier.weight(1f))
                Text("${preference.value}", color = colors.secondaryText, fontSize = 13.sp)
            }
            // The range is min..max inclusive, so min 1 and max 5 offers the values 1 to 5. Each
            // step goes to onSeekChange, and the label above reads preference.value again.
            AppThemedStepperSlider(
                value = preference.value,
                range = preference.min..preference.max,
                onValueChange = { onSeekChange(preference, it) },
                palette = switchPalette
            )
        }
        else -> Row(
            rowModifier
                .clickable(enabled = enabled) { onPreferenceClick(preference) }
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Any other type, such as a list or an edit preference, shows only its texts and hands
            // the whole click to the caller.
            RowTexts(preference, colors, Modifier.weight(1f))
        }
    }
}

@Composable
private fun RowTexts(preference: Preference, colors: AppSettingPalette, modifier: Modifier) {
    Column(modifier) {
        // A null title becomes an empty string, so the title line is always laid out.
        Text(preference.title?.toString().orEmpty(), color = colors.primaryText, fontSize = 15.sp)
        // The summary line appears only for a non-blank summary.
        preference.summary?.takeIf { it.isNotBlank() }?.let {
            Text(it.toString(), color = colors.secondaryText, fontSize = 12.sp)
        }
    }
}
