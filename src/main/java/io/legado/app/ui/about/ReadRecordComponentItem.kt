/*
 * A component type plus a mutable on/off flag, edited and stored as lists.
 */
package io.legado.app.ui.about

data class ReadRecordComponentItem(
    val type: ReadRecordComponentType,
    var enabled: Boolean,
)
