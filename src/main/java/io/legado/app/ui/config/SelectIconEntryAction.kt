/*
 * Chooses how a picked image is saved into an icon package based on the request. A single request
 * saves one icon sized for the sidebar, and any other request saves a bottom-bar icon together
 * with the request's selected flag.
 */
package io.legado.app.ui.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.help.config.NavigationBarIconConfig

internal class SelectIconEntryAction(
    private val request: NavigationBarManageActivity.IconRequest,
    private val activity: NavigationBarManageActivity,
    private val uri: Uri
) {
    suspend operator fun invoke(): NavigationBarIconConfig.Entry {
        // Both branches pass the request's entry and its item's key. They differ only in the size
        // dimension used and in whether the selected flag is sent.
        return if (request.single) {
            NavigationBarIconConfig.saveSingleIconToPackage(
                context = activity,
                uri = uri,
                entry = request.entry,
                key = request.item.key,
                sidebarSize = activity.resources.getDimensionPixelSize(R.dimen.main_sidebar_search_icon_size)
            )
        } else {
            NavigationBarIconConfig.saveIconToPackage(
                context = activity,
                uri = uri,
                entry = request.entry,
                key = request.item.key,
                selected = request.selected,
                bottomSize = activity.resources.getDimensionPixelSize(R.dimen.main_bottom_nav_icon_size)
            )
        }
    }
}
