/*
 * Wraps the activity's applyPackage as an entry-taking function so it can be passed as a lambda.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig

class ApplyPackageAction(
    private val activity: NavigationBarManageActivity
) : (NavigationBarIconConfig.Entry) -> Unit {
    override fun invoke(entry: NavigationBarIconConfig.Entry) {
        activity.applyPackage(entry)
    }
}
