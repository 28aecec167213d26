/*
 * Deletes an imported-theme kit from the stored kit index, together with components no other kit
 * uses.
 */
package io.legado.app.help.config

import android.content.Context
import io.legado.app.R
import io.legado.app.utils.getPrefString
import splitties.init.appCtx

@Suppress("MemberVisibilityCanBePrivate")
suspend fun deleteImportedTheme(kit: AppearanceKit, context: Context): Boolean {
    // Other kit types return false without touching storage.
    if (kit.type != AppearanceKitType.IMPORTED_THEME) return false
    val current = appCtx.getPrefString("currentAppearanceKitId", "")
    // The kit recorded as current cannot be deleted; this throws rather than returning false.
    if (current == kit.id) {
        throw IllegalArgumentException(context.getString(R.string.theme_delete_applied_forbidden))
    }

    val kits = AppearanceKitManager.loadIndex()
    // A kit missing from the index returns false.
    val stored = kits.firstOrNull { it.id == kit.id } ?: return false

    // The remaining kits are passed so that components they still share are kept.
    AppearanceKitManager.deleteExclusiveComponents(stored, kits.filter { it.id != stored.id })
    val next = kits.filter { it.id != stored.id }
    AppearanceKitManager.saveIndex(next)
    return true
}
