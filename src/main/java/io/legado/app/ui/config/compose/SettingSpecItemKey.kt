/*
 * Turns a list index into an item key by passing the index and its section to key.
 */
package io.legado.app.ui.config.compose

internal class SettingSpecItemKey(
    private val key: (Int, SettingSectionSpec) -> Any,
    private val items: List<SettingSectionSpec>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
