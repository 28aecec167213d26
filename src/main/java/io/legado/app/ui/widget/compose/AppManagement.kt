/*
 * Provides the building blocks of the app's management screens: a padded lazy list, a list row
 * with optional checkbox, switch, edit button, menu and drag handle, package and template cards,
 * and a base activity for rule lists. All of them share an AppManagementPalette: its settings part
 * colours rows and texts, and its miuix part feeds the widget buttons and cards.
 * AppPackageManageScreen and AppTemplateManageList build that palette themselves and pass it to
 * the rows and cards they emit. AppRuleListActivity keeps its rules in Compose state. loadRules
 * and update do their work and reread the list on the IO dispatcher, then set the state, which
 * recomposes the list.
 */
package io.legado.app.ui.widget.compose

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** One entry of a row's "more" menu. */
data class AppManagementMenuAction(
    val title: String,
    val bold: Boolean = false,
    val onClick: () -> Unit,
)

/** The scrolling list of a management screen. */
@Composable
fun AppManagementLazyColumn(
    palette: AppManagementPalette,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: LazyListScope.() -> Unit,
) {
    /**
     * Pads the list 12dp on each side and spaces every item by AppListSpacing.normal (6dp), so
     * rows and cards add no gaps of their own.
     */
    LazyColumn(
        modifier = modifier.padding(horizontal = 12.dp),
        state = state,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(AppListSpacing.normal),
        content = content
    )
}

/**
 * A row of a management list: a select checkbox (in select mode), the title and subtitle, an
 * enable switch (when [switchChecked] is set), an edit button, a "more" menu and a drag handle.
 * In select mode a tap toggles the selection.
 */
@Composable
fun AppManagementListRow(
    title: String,
    palette: AppManagementPalette,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    isSelected: Boolean = false,
    isSelectMode: Boolean = false,
    selectable: Boolean = false,
    showCheckbox: Boolean = false,
    onCheckedChange: () -> Unit = {},
    switchChecked: Boolean? = null,
    onSwitchCheckedChange: ((Boolean) -> Unit)? = null,
    titleMaxLines: Int = 1,
    subtitleMaxLines: Int = 2,
    minHeight: Dp = 56.dp,
    showDivider: Boolean = false,
    onClick: (() -> Unit)? = null,
    onToggleSelect: () -> Unit = {},
    onEdit: (() -> Unit)? = null,
    moreActions: List<AppManagementMenuAction> = emptyList(),
    dragHandle: (@Composable () -> Unit)? = null,
) {
    val colors = palette.settings
    // Falls back to a 12dp radius when the palette gives no action radius.
    val radius = palette.miuix.actionRadius ?: 12.dp
    Column(modifier.fillMaxWidth()) {
        // A selected row is tinted with the accent at 12% alpha; any other row uses the palette's
        // row colour, which is an Int converted with Color(Int). The start padding drops from 14dp
        // to 4dp when a checkbox leads the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = minHeight)
                .clip(RoundedCornerShape(radius))
                .background(
                    if (isSelected) colors.accent.copy(alpha = 0.12f) else Color(colors.row)
                )
                .then(
                    when {
                        // Select mode wins: on a selectable row, a tap toggles selection and
                        // onClick is not called. A row that is not selectable falls through to
                        // onClick even in select mode. With neither, the row takes no taps.
                        isSelectMode && selectable -> Modifier.clickable(onClick = onToggleSelect)
                        onClick != null -> Modifier.clickable(onClick = onClick)
                        else -> Modifier
                    }
                )
                .padding(start = if (showCheckbox) 4.dp else 14.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The checkbox follows showCheckbox, not isSelectMode. It mirrors isSelected and
            // reports through onCheckedChange, a callback separate from onToggleSelect, so a
            // caller handling only one of the two misses taps on the other.
            if (showCheckbox) {
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = { onCheckedChange() },
                    colors = CheckboxDefaults.colors(checkedColor = colors.accent)
                )
            }
            // The text column takes all the width left over, which keeps the trailing controls at
            // the row's end.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 8.dp)
            ) {
                Text(
                    text = title,
                    color = colors.primaryText,
                    fontSize = 15.sp,
                    maxLines = titleMaxLines,
                    overflow = TextOverflow.Ellipsis
                )
                // A null or blank subtitle is left out entirely, so a title-only row centres its
                // title vertically.
                if (!subtitle.isNullOrBlank()) {
                    Text(
                        text = subtitle,
                        color = colors.secondaryText,
                        fontSize = 12.sp,
                        maxLines = subtitleMaxLines,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The switch needs both a state and a callback; if either is missing, it is left out.
            if (switchChecked != null && onSwitchCheckedChange != null) {
                Switch(
                    checked = switchChecked,
                    onCheckedChange = onSwitchCheckedChange,
                    colors = SwitchDefaults.colors(checkedTrackColor = colors.accent)
                )
            }
            // The edit button is hidden in select mode, so a tap during selection cannot start
            // editing.
            if (onEdit != null && !isSelectMode) {
                RowTextButton("✎", colors, onEdit)
            }
            if (moreActions.isNotEmpty()) {
                AppManagementMoreMenu(moreActions, colors)
            }
            // The drag handle, when given, always comes last, at the row's far end.
            dragHandle?.invoke()
        }
        // The divider sits below the rounded row, outside its clip, so it spans the full width.
        if (showDivider) {
            HorizontalDivider(color = colors.divider)
        }
    }
}

/**
 * A text glyph used as a button; the padding widens its touch area, and the 8dp clip rounds its
 * ripple.
 */
@Composable
private fun RowTextButton(text: String, colors: AppSettingPalette, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        color = colors.secondaryText,
        fontSize = 16.sp
    )
}

@Composable
internal fun AppManagementMoreMenu(actions: List<AppManagementMenuAction>, colors: AppSettingPalette) {
    // The open state is remembered per menu, so each row's menu opens on its own. It is not saved
    // across configuration changes.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The Box anchors the dropdown to the button.
        RowTextButton("⋮", colors) { expanded = true }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Choosing an entry closes the menu before running its action, so an action that opens
            // a dialog or changes the list does not leave the menu open.
            actions.forEach { action ->
                DropdownMenuItem(
                    text = {
                        Text(
                            action.title,
                            fontWeight = if (action.bold) FontWeight.Bold else FontWeight.Normal
                        )
                    },
                    onClick = {
                        expanded = false
                        action.onClick()
                    }
                )
            }
        }
    }
}

/**
 * The page of a package manager (themes, icons, ...): a day/night switch, a summary, the add
 * button, then the [headerExtra] items and the package items of [content].
 */
@Composable
fun AppPackageManageScreen(
    isNightMode: Boolean,
    summaryText: String,
    centerActionText: String,
    onSwitchDayNight: (Boolean) -> Unit,
    onAdd: () -> Unit,
    headerExtra: LazyListScope.(AppManagementPalette) -> Unit = {},
    content: LazyListScope.(AppManagementPalette) -> Unit,
) {
    // Both are read here. The add button gets a palette built from the style, which is the same
    // value as palette.miuix, since both are made from this style.
    val palette = rememberAppManagementPalette()
    val style = rememberAppDialogStyle()
    AppManagementLazyColumn(
        palette = palette,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 12.dp)
    ) {
        // Because of this fixed key, the keys that headerExtra and content give their items must
        // differ from it: a lazy list rejects duplicate keys.
        item(key = "app_package_manage_header") {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Index 0 is day and 1 is night. The chosen index maps back to a Boolean, so
                // tapping the option that is already selected still calls onSwitchDayNight with
                // the current mode.
                AppDialogOptionGroup(
                    title = summaryText,
                    options = listOf("☀", "☾"),
                    selectedIndex = if (isNightMode) 1 else 0,
                    onSelect = { onSwitchDayNight(it == 1) }
                )
                LegadoMiuixActionButton(
                    text = centerActionText,
                    palette = style.toMiuixPalette(),
                    onClick = onAdd,
                    modifier = Modifier.fillMaxWidth(),
                    primary = true
                )
            }
        }
        // Extra header items come after the fixed header and before the package items.
        headerExtra(palette)
        content(palette)
    }
}

/**
 * A package entry: its name and info, the apply button (marked when active), edit and a menu.
 */
@Composable
fun AppPackageManageItemCard(
    name: String,
    info: String,
    isActive: Boolean,
    showActiveStyle: Boolean,
    actionLabel: String,
    editLabel: String,
    actions: List<AppManagementMenuAction>,
    palette: AppManagementPalette,
    onClick: () -> Unit,
    onEdit: () -> Unit,
) {
    val colors = palette.settings
    // The highlight needs both isActive and showActiveStyle. The apply button's primary look
    // depends on isActive alone, so an active package gets a plain apply button even when it is
    // not highlighted.
    val active = isActive && showActiveStyle
    LegadoMiuixCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = if (active) colors.accent.copy(alpha = 0.12f) else Color(colors.row),
        contentColor = colors.primaryText,
        shape = palette.miuix.panelRadius ?: 16.dp,
        padding = PaddingValues(14.dp)
    ) {
        Text(name, color = if (active) colors.accent else colors.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // Blank info is left out rather than leaving an empty line.
        if (info.isNotBlank()) {
            Text(info, color = colors.secondaryText, fontSize = 12.sp)
        }
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            LegadoMiuixActionButton(actionLabel, palette.miuix, onClick, primary = !isActive)
            LegadoMiuixActionButton(editLabel, palette.miuix, onEdit)
            // The weighted spacer pushes the menu to the card's end, away from the two buttons.
            Spacer(Modifier.weight(1f))
            if (actions.isNotEmpty()) AppManagementMoreMenu(actions, colors)
        }
    }
}

/** A settings entry shown above the packages: title, summary and one action. */
@Composable
fun AppPackageManageSettingCard(
    title: String,
    summary: String,
    actionLabel: String,
    palette: AppManagementPalette,
    onClick: () -> Unit,
) {
    val colors = palette.settings
    LegadoMiuixCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = Color(colors.row),
        contentColor = colors.primaryText,
        shape = palette.miuix.panelRadius ?: 16.dp,
        padding = PaddingValues(14.dp)
    ) {
        // The title and summary take the space left over, keeping the action button at the end.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = colors.primaryText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Text(summary, color = colors.secondaryText, fontSize = 12.sp)
            }
            LegadoMiuixActionButton(actionLabel, palette.miuix, onClick)
        }
    }
}

/**
 * A template list: a header row ([title], [subtitle]; a tap calls [onAdd]) over one card per entry,
 * the one of [activeId] marked; a tap applies it, "edit" edits it.
 */
@Composable
fun <E> AppTemplateManageList(
    title: String,
    subtitle: String,
    onAdd: () -> Unit,
    entries: List<E>,
    id: (E) -> String,
    name: (E) -> String,
    info: (E) -> String,
    activeId: String?,
    actions: (E) -> List<AppManagementMenuAction>,
    onApply: (E) -> Unit,
    onEdit: (E) -> Unit,
    headerActions: List<AppManagementMenuAction> = emptyList(),
) {
    val palette = rememberAppManagementPalette()
    AppManagementLazyColumn(palette, Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 12.dp)) {
        // Entry keys come from id, so they must be unique and must not equal "header".
        item(key = "header") {
            // The header row doubles as the add button: tapping it calls onAdd, and headerActions
            // fill its menu.
            AppManagementListRow(title = title, palette = palette, subtitle = subtitle, onClick = onAdd, moreActions = headerActions)
        }
        // One item is emitted per entry, in list order, keyed by id, so Compose keeps each card's
        // state (such as an open menu) with its entry when the list changes order.
        entries.forEach { entry ->
            item(key = id(entry)) {
                AppPackageManageItemCard(
                    name = name(entry),
                    info = info(entry),
                    isActive = id(entry) == activeId,
                    showActiveStyle = true,
                    actionLabel = stringResource(R.string.bubble_apply),
                    editLabel = stringResource(R.string.appearance_edit),
                    actions = actions(entry),
                    palette = palette,
                    onClick = { onApply(entry) },
                    onEdit = { onEdit(entry) }
                )
            }
        }
    }
}

/** A rule list screen: its title with an "add" button ([edit] of null) over one [RuleRow] for each rule [getAll] reads. */
abstract class AppRuleListActivity<T : Any>(private val titleRes: Int) : AppCompatActivity() {

    /**
     * Held in Compose state, so assigning a new list recomposes the rows. It stays empty until the
     * first load finishes.
     */
    private var rules by mutableStateOf(emptyList<T>())

    /**
     * Called on Dispatchers.IO inside update, so it may do blocking reads but must not touch
     * views.
     */
    abstract fun getAll(): List<T>

    /**
     * Used as the lazy list key, so it must be unique for each rule.
     */
    abstract fun key(rule: T): Any

    /**
     * Called with null from the add button to create a rule, and presumably with a rule to edit
     * it.
     */
    abstract fun edit(rule: T?)

    @Composable
    abstract fun RuleRow(rule: T, palette: AppManagementPalette)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ComposeView(this).apply { setContent {
            LegadoComposeTheme {
                val palette = rememberAppManagementPalette()
                Column(Modifier.fillMaxSize()) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(getString(titleRes), Modifier.weight(1f), color = palette.settings.primaryText, fontSize = 16.sp)
                        // The add button passes null to edit.
                        TextButton(onClick = { edit(null) }) { Text(stringResource(R.string.add)) }
                    }
                    AppManagementLazyColumn(palette, Modifier.fillMaxSize()) {
                        // key is passed as a reference bound to this activity, so each row's key
                        // comes from the subclass's key method.
                        items(rules, key = ::key) { RuleRow(it, palette) }
                    }
                }
            }
        } })
        // The first load starts after the view is set, so the list is drawn empty until getAll
        // returns.
        loadRules()
    }

    /**
     * A reload is an update with nothing to do before the read.
     */
    fun loadRules() = update {}

    /**
     * Runs block and then getAll together on the IO dispatcher, so a change made by block, such as
     * a delete, shows in the list read right after it. The result is assigned on lifecycleScope's
     * main dispatcher. Each call launches its own coroutine, so when calls overlap, whichever
     * finishes last sets the list.
     */
    protected fun update(block: () -> Unit) {
        lifecycleScope.launch {
            rules = withContext(Dispatchers.IO) {
                block()
                getAll()
            }
        }
    }
}
