/*
 * Routes a theme package file to the importer for its detected red package format and wraps the
 * imported entries in a ThemeImportResult. RED10_PRIVATE files are refused with an exception.
 */
package io.legado.app.help.config

import io.legado.app.R
import java.io.File
import splitties.init.appCtx

/**
 * 按检测到的红猫包格式分发导入；无法识别格式时按普通主题 zip 导入。
 */
internal suspend fun ThemePackageManager.importPackageDetailedBody(file: File): ThemePackageManager.ThemeImportResult {
    return when (this@importPackageDetailedBody.detectRedPackageFormat(file)) {
        ThemePackageManager.RedPackageFormat.RED04_ZIP ->
            this@importPackageDetailedBody.importRedZipDetailed(file)
        ThemePackageManager.RedPackageFormat.RED_GZIP_JSON,
        ThemePackageManager.RedPackageFormat.RAW_GZIP_JSON -> {
            val list = this@importPackageDetailedBody.importRedGzip(file)
            // The result takes its name from the first imported entry, so an empty list gives an
            // empty name.
            val themeName = list.firstOrNull()?.packageInfo?.name ?: ""
            ThemePackageManager.ThemeImportResult(themeName, list)
        }
        ThemePackageManager.RedPackageFormat.RED10_PRIVATE ->
            throw IllegalArgumentException(appCtx.getString(R.string.theme_red_private_encrypted_unsupported))
        ThemePackageManager.RedPackageFormat.RED_ASSET_ZIP ->
            this@importPackageDetailedBody.importRedAssetZipDetailed(file)
        // No red format was recognised, so the file is imported as a plain zip that yields exactly
        // one entry.
        null -> {
            val entry = this@importPackageDetailedBody.importZip(file)
            ThemePackageManager.ThemeImportResult(entry.packageInfo.name, listOf(entry))
        }
    }
}
