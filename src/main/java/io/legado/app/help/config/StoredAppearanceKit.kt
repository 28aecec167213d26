/*
 * Converts a stored imported kit into an AppearanceKit whose summary lists the parts its binding
 * sets.
 */
package io.legado.app.help.config

data class StoredAppearanceKit(
    val id: String = "",
    val name: String = "",
    val previewPath: String? = null,
    val binding: KitBinding = KitBinding(),
    val importedAt: Long = 0L,
    val updatedAt: Long = 0L
) {
    fun toAppearanceKit(): AppearanceKit {
        // A label is kept only when its day or night part is non-null, so a binding with just
        // nightTopBar set yields one label.
        val scopeLabels = listOfNotNull(
            "\u65e5\u95f4\u4e3b\u9898".takeIf { binding.dayTheme != null },
            "\u591c\u95f4\u4e3b\u9898".takeIf { binding.nightTheme != null },
            "\u5e95\u680f".takeIf { binding.dayNavigationBar != null || binding.nightNavigationBar != null },
            "\u9876\u680f".takeIf { binding.dayTopBar != null || binding.nightTopBar != null },
            "\u5c01\u9762".takeIf { binding.dayCoverCollection != null || binding.nightCoverCollection != null }
        ).distinct()

        // With no parts set, the summary becomes a fixed message rather than an empty string.
        return AppearanceKit(
            id = id,
            name = name,
            summary = scopeLabels
                .takeIf { it.isNotEmpty() }
                ?.joinToString(" / ")
                ?: "应用后缺失组件将恢复默认",
            type = AppearanceKitType.IMPORTED_THEME,
            binding = binding,
            previewPath = previewPath
        )
    }
}
