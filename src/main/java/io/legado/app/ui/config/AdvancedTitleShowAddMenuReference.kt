/*
 * Exposes the activity's showAddMenu as a no-argument function value.
 */
package io.legado.app.ui.config

fun AdvancedTitleManageActivity.showAddMenuReference(): () -> Unit = ::showAddMenu
