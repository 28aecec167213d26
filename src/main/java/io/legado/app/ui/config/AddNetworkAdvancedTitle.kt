/*
 * Decodes the bytes as UTF-8 and passes them with the name to
 * AdvancedTitlePackageManager.addOrUpdate.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTitlePackageManager

fun addNetworkEntry(
    name: String,
    bytes: ByteArray
): AdvancedTitlePackageManager.Entry {
    return AdvancedTitlePackageManager.addOrUpdate(name, bytes.toString(Charsets.UTF_8))
}
