/*
 * Describes a toggle setting: its checked state and change callback, with the summary, visibility,
 * enablement and search keys optional.
 */
package io.legado.app.ui.config.compose

data class SettingSwitchSpec(
    override val key: String,
    override val title: CharSequence,
    val checked: Boolean,
    val onCheckedChange: (Boolean) -> Unit,
    override val summary: CharSequence? = null,
    override val visible: Boolean = true,
    override val enabled: Boolean = true,
    override val searchKeys: List<String> = emptyList()
) : SettingItemSpec
