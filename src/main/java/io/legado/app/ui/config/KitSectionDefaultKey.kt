/*
 * Key function that ignores its argument and always returns null.
 */
package io.legado.app.ui.config

private val KitSectionDefaultKey: (Any?) -> Nothing? = { null }
