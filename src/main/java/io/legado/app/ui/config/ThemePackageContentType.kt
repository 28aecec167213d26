/*
 * Turns a per-entry content-type function into an index-based one by reading items[index].
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager

internal fun themePackageContentType(
    items: List<ThemePackageManager.Entry>,
    contentType: (ThemePackageManager.Entry) -> Any?
): (Int) -> Any? = { index -> contentType(items[index]) }
