package io.legado.app.ui.main

import android.content.Context
import android.graphics.Color
import io.legado.app.constant.Theme
import io.legado.app.help.config.AppConfig
import java.io.File

/**
 * Reads the main screen's background from the current theme's settings. The signature carries what
 * decides the picture, so a changed setting or a changed file at the same path gives a new one.
 */
object MainThemeBackgroundState {

    class Resolved(
        val file: File?,
        val animated: Boolean,
        val blur: Int,
        val crop: Boolean,
        val fallbackColor: Int,
    )

    fun signature(context: Context): MainThemeBackgroundSignature {
        val eInkMode = AppConfig.isEInkMode
        // e-ink screens show no picture, only plain white
        val rawPath = if (eInkMode) null else AppConfig.backgroundImage
        val file = rawPath?.let { path -> File(path).takeIf { it.isAbsolute } ?: File(context.filesDir, path) }
            ?.takeIf { it.isFile }
        return MainThemeBackgroundSignature(
            themeMode = Theme.getTheme(),
            rawPath = rawPath,
            resolvedPath = file?.absolutePath,
            fileLength = file?.length() ?: 0L,
            fileLastModified = file?.lastModified() ?: 0L,
            blur = AppConfig.backgroundImageBlur,
            crop = AppConfig.backgroundImageCrop,
            fallbackColor = if (eInkMode) Color.WHITE else AppConfig.backgroundColor,
            eInkMode = eInkMode,
        )
    }

    fun from(signature: MainThemeBackgroundSignature): Resolved {
        val file = signature.resolvedPath?.let { File(it) }
        return Resolved(
            file = file,
            animated = file?.extension?.lowercase() in setOf("gif", "webp"),
            blur = signature.blur,
            crop = signature.crop != "fill",
            fallbackColor = signature.fallbackColor,
        )
    }
}
