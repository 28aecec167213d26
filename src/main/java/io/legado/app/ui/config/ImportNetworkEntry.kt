/*
 * Decodes downloaded bytes as UTF-8 and stores the text under the given name.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTipPackageManager

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun AdvancedTipManageActivity.importNetworkEntry(name: String, bytes: ByteArray): AdvancedTipPackageManager.Entry {

    return manager.addOrUpdate(name, String(bytes, Charsets.UTF_8))

}
