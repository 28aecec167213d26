/*
 * Turns a per-entry key function into an index-based key lookup for lazy lists.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager

internal fun themePackageKey(
    items: List<ThemePackageManager.Entry>,
    key: (ThemePackageManager.Entry) -> Any
): (Int) -> Any = { index -> key(items[index]) }
