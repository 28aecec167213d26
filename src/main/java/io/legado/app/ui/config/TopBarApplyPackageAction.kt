/*
 * Hands out applyPackage as an entry callback bound to this activity.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig

internal fun TopBarManageActivity.applyPackageAction(): (TopBarConfig.Entry) -> Unit {
    return ::applyPackage
}
