/*
 * Returns null for every index, so lazy items get no explicit key.
 */
package io.legado.app.ui.config

private val ThemePackageNoKey = { _: Int -> null }
