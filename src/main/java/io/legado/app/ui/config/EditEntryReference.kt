/*
 * Exposes the activity's editEntry as a function value taking an Entry.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTitlePackageManager

fun AdvancedTitleManageActivity.editEntryReference(): (AdvancedTitlePackageManager.Entry) -> Unit = ::editEntry
