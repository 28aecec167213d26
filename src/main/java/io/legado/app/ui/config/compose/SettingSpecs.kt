package io.legado.app.ui.config.compose

/** One row of a settings page; [searchKeys] are the other keys that a search jump may name. */
interface SettingItemSpec {
    val key: String
    val title: CharSequence
    val summary: CharSequence?
    val visible: Boolean
    val enabled: Boolean
    val searchKeys: List<String>
}

data class SettingPageSpec(val titleRes: Int, val sections: List<SettingSectionSpec>)

data class SettingSectionSpec(val title: String, val items: List<SettingItemSpec>)

data class SettingChoiceOption(val value: String, val label: CharSequence)

/** A row that opens a popup of [options]; the one whose value is [selectedValue] is checked. */
data class SettingChoiceSpec(
    override val key: String,
    override val title: CharSequence,
    val options: List<SettingChoiceOption>,
    val selectedValue: String,
    val onSelect: (String) -> Unit,
    override val summary: CharSequence? = null,
    val searchAliases: List<String> = emptyList(),
    override val visible: Boolean = true,
    override val enabled: Boolean = true,
) : SettingItemSpec {
    override val searchKeys: List<String> get() = searchAliases
}

/** A row that runs [onClick] when tapped. */
data class SettingActionSpec(
    override val key: String,
    override val title: CharSequence,
    override val summary: CharSequence? = null,
    override val enabled: Boolean = true,
    val onClick: () -> Unit,
    override val visible: Boolean = true,
    override val searchKeys: List<String> = emptyList(),
) : SettingItemSpec
