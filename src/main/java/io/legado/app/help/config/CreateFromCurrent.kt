/*
 * Saves the current appearance as a new stored kit under a unique trimmed name, appends it to the
 * kit index and makes it the current kit. Applied themes are first made local, once with false and
 * once with true. Only then is the binding captured.
 */
package io.legado.app.help.config

import android.content.Context
import io.legado.app.R
import io.legado.app.utils.putPrefString
import splitties.init.appCtx
import java.util.UUID

@Suppress("MemberVisibilityCanBePrivate")
suspend fun createFromCurrent(name: String, context: Context): StoredAppearanceKit {
    // A blank or whitespace-only name falls back to a resource string, so that fallback name is
    // also checked for duplicates.
    val clean = name.trim().ifBlank { appCtx.getString(R.string.appearance_kit_manage) }
    val kits = AppearanceKitManager.loadIndex()
    require(kits.none { it.name == clean }) { appCtx.getString(R.string.theme_name_exists) }
    // Both calls run before currentBinding, so the binding reads themes already made local.
    ThemePackageManager.ensureLocalAppliedTheme(context, false)
    ThemePackageManager.ensureLocalAppliedTheme(context, true)
    val now = System.currentTimeMillis()
    val kit = StoredAppearanceKit(
        id = "kit_" + UUID.randomUUID(),
        name = clean,
        binding = AppearanceKitManager.currentBinding(context),
        importedAt = now,
        updatedAt = now
    )
    val nextKits = kits + kit
    // The index is saved before the preference is written, so the current-kit id points at a kit
    // already stored.
    AppearanceKitManager.saveIndex(nextKits)
    context.putPrefString("currentAppearanceKitId", kit.id)
    return kit
}
