/*
 * Imports a theme file and returns the entries it yields, choosing the path from the detected red
 * package format. An unrecognized format (null) is treated as a plain zip and gives one entry. The
 * gzip, asset and RED04 formats go through the detailed import, which may give several themes.
 * RED10_PRIVATE is rejected.
 */
package io.legado.app.help.config

import io.legado.app.R
import io.legado.app.help.config.ThemePackageManager.RedPackageFormat
import splitties.init.appCtx
import java.io.File

internal class ThemePackageManagerImportPackage(
    private val file: File
) {

    suspend operator fun invoke(): List<ThemePackageManager.Entry> {
        return when (ThemePackageManager.detectRedPackageFormat(file)) {
            null -> listOf(ThemePackageManager.importZip(file))
            RedPackageFormat.RED04_ZIP,
            RedPackageFormat.RED_GZIP_JSON,
            RedPackageFormat.RAW_GZIP_JSON,
            RedPackageFormat.RED_ASSET_ZIP -> ThemePackageManager.importPackageDetailed(file)
                .themes
            RedPackageFormat.RED10_PRIVATE -> throw IllegalArgumentException(
                appCtx.getString(R.string.theme_red_private_encrypted_unsupported)
            )
        }
    }

}
