/*
 * Exposes the activity's applyEntry as a function value taking an Entry.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTitlePackageManager

fun AdvancedTitleManageActivity.applyEntryReference(): (AdvancedTitlePackageManager.Entry) -> Unit = ::applyEntry
