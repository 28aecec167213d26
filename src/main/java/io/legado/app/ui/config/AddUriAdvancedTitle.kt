/*
 * Turns raw bytes into UTF-8 text and adds or updates the named entry with it.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTitlePackageManager

fun addUriEntry(
    name: String,
    bytes: ByteArray
): AdvancedTitlePackageManager.Entry {
    return AdvancedTitlePackageManager.addOrUpdate(name, bytes.toString(Charsets.UTF_8))
}
