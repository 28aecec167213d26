/*
 * Draws settings pages in Compose from a spec that a subclass builds, and keeps them in step with
 * the default shared preferences. The fragment holds the current SettingPageSpec in Compose state,
 * so a preference change first runs the subclass hook, then rebuilds the spec, which recomposes
 * the page. SettingPage lays out one lazy item per section and scrolls once to the section that
 * holds the target row. SettingSectionPanel draws a section's visible rows, and SettingRow handles
 * taps: switch rows toggle, choice rows open a popup, and every other row is passed up to the
 * page.
 */
package io.legado.app.ui.config.compose

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import io.legado.app.ui.widget.ModernActionPopup
import io.legado.app.ui.widget.compose.AppSettingPalette
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette

/**
 * A settings page drawn with Compose from the [SettingPageSpec] that [buildPageSpec] gives: one
 * panel per section. The page is rebuilt when a preference changes (after
 * [onSettingPreferenceChanged]) or on [refreshSettings]. The argument [ARG_TARGET_KEY] (a
 * preference or search-jump key, mapped by [normalizeTargetKey]) scrolls to its row.
 */
abstract class ComposeSettingFragment : Fragment() {

    companion object {
        const val ARG_TARGET_KEY = "targetKey"
    }

    abstract val titleRes: Int

    /**
     * Called on every refresh, including after each preference change, so it has to read the
     * current preference values each time rather than caching them.
     */
    abstract fun buildPageSpec(): SettingPageSpec

    /**
     * Compose state read by the ComposeView content; while it is null, nothing is drawn inside the
     * theme.
     */
    private val pageSpec = mutableStateOf<SettingPageSpec?>(null)

    /**
     * A getter, so each use looks the preferences up again; requireContext throws if the fragment
     * is not attached.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(requireContext())

    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, so a lambda
     * passed inline could be collected and stop firing.
     */
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        key ?: return@OnSharedPreferenceChangeListener
        // The hook runs before the rebuild, so anything it changes is already reflected in the new
        // spec.
        onSettingPreferenceChanged(key)
        refreshSettings()
    }

    fun booleanSetting(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    /**
     * Writing here fires prefsListener, so the page rebuilds on its own after a toggle.
     */
    fun updateBooleanSetting(key: String, value: Boolean) = prefs.edit { putBoolean(key, value) }

    open fun normalizeTargetKey(rawKey: String): String = rawKey

    open fun onSettingPreferenceChanged(key: String) = Unit

    fun refreshSettings() {
        // The isAdded guard keeps buildPageSpec and prefs from reaching requireContext while
        // detached, where it would throw.
        if (isAdded) pageSpec.value = buildPageSpec()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The spec is built before the ComposeView exists, so the first composition already has a
        // page to draw.
        refreshSettings()
        // Registered per view and removed in onDestroyView, so preference changes only rebuild
        // while a view exists.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        val target = arguments?.getString(ARG_TARGET_KEY)?.let { normalizeTargetKey(it) }
        return ComposeView(requireContext()).apply {
            setContent { LegadoComposeTheme { pageSpec.value?.let { SettingPage(it, target) } } }
        }
    }

    override fun onDestroyView() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
        super.onDestroyView()
    }

    @Composable
    private fun SettingPage(spec: SettingPageSpec, targetKey: String?) {
        val palette = rememberAppManagementPalette()
        // Converted to pixels because SettingSectionPanel takes the radius in pixels and turns it
        // back into dp.
        val radius = with(LocalDensity.current) { 16.dp.toPx() }
        val sections = spec.sections
        val listState = rememberLazyListState()
        // Keyed on the target only, so later rebuilds of the spec do not scroll again. Lazy items
        // are sections, so the scroll goes to the section that contains the row: with sections
        // [A(a1, a2), B(b1)] and target "b1", the index is 1. Only item.key is compared, and a
        // null target never matches, so it gives -1 and no scroll.
        LaunchedEffect(targetKey) {
            val index = sections.indexOfFirst { section -> section.items.any { it.key == targetKey } }
            if (index >= 0) listState.scrollToItem(index)
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Only action rows run something here; any other item type reaching this lambda does
            // nothing.
            val content = SettingSectionItemContent(sections, palette.settings, radius, false) { item ->
                (item as? SettingActionSpec)?.onClick?.invoke()
            }
            items(
                count = sections.size,
                key = SettingSpecItemKey({ index, section -> "$index:${section.title}" }, sections),
                contentType = SettingSpecItemType(sections)
            ) { index -> content.Content(this, index) }
        }
    }
}

/**
 * A section: its title over a rounded panel of its visible rows. A tap on an enabled action row
 * goes to [onItemClick]; switch and choice rows act by themselves.
 */
@Composable
fun SettingSectionPanel(
    section: SettingSectionSpec,
    colors: AppSettingPalette,
    panelRadiusPx: Float,
    drawPanelImage: Boolean,
    onItemClick: (SettingItemSpec) -> Unit,
) {
    // The radius arrives in pixels and goes back to dp for the clip shape.
    val radius = with(LocalDensity.current) { panelRadiusPx.toDp() }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(section.title, color = colors.accent, fontSize = 13.sp, modifier = Modifier.padding(start = 6.dp))
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(radius))
                .background(if (drawPanelImage) Color.Transparent else Color(colors.row))
        ) {
            // Hidden rows are dropped before indexing, so dividers only go between shown rows:
            // items [hidden, x, y] give one divider, between x and y.
            section.items.filter { it.visible }.forEachIndexed { index, item ->
                if (index > 0) HorizontalDivider(color = colors.divider)
                SettingRow(item, colors, onItemClick)
            }
        }
    }
}

@Composable
private fun SettingRow(item: SettingItemSpec, colors: AppSettingPalette, onItemClick: (SettingItemSpec) -> Unit) {
    // The host view is the anchor for the choice popup.
    val view = LocalView.current
    // Keeps the handle of the open choice popup across recompositions.
    val choicePopupHandle: MutableState<ModernActionPopup.Handle?> = remember { mutableStateOf(null) }
    // Restarted whenever the row is given an item with another key.
    DisposableEffect(item.key) { SettingRowDisposableEffect(choicePopupHandle) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (item.enabled) 1f else 0.45f)
            .clickable(enabled = item.enabled) {
                // A tap anywhere on a switch row flips it; a choice row shows one popup action per
                // option, checked where the option's value equals selectedValue; any other row
                // goes to onItemClick.
                when (item) {
                    is SettingSwitchSpec -> item.onCheckedChange(!item.checked)
                    is SettingChoiceSpec -> choicePopupHandle.value = ModernActionPopup.show(
                        view,
                        item.options.map { option ->
                            ModernActionPopup.Action(
                                title = option.label.toString(),
                                checked = option.value == item.selectedValue,
                                invoke = { item.onSelect(option.value) }
                            )
                        }
                    )
                    else -> onItemClick(item)
                }
            }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(item.title.toString(), color = colors.primaryText, fontSize = 15.sp)
            // A summary that is null or empty adds no second line.
            item.summary?.takeIf { it.isNotEmpty() }?.let {
                Text(it.toString(), color = colors.secondaryText, fontSize = 12.sp)
            }
        }
        // The Switch gets the same callback as the row, so tapping either the row or the switch
        // changes the setting.
        if (item is SettingSwitchSpec) {
            Switch(
                checked = item.checked,
                onCheckedChange = item.onCheckedChange,
                enabled = item.enabled,
                colors = SwitchDefaults.colors(checkedTrackColor = colors.accent)
            )
        }
    }
}
