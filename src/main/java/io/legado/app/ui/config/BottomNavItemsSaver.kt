/*
 * Forwards a bottom navigation item list unchanged to the activity's saveBottomNavItems, which
 * does the saving.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.MainBottomNavConfig

internal class BottomNavItemsSaver(
    private val activity: NavigationBarManageActivity
) {
    operator fun invoke(items: List<MainBottomNavConfig.ItemState>) {
        activity.saveBottomNavItems(items)
    }
}
