package io.legado.app.ui.config

import android.content.Context
import io.legado.app.R
import io.legado.app.ui.widget.compose.AppManagementMenuAction

/**
 * A package's ⋮ menu: download when it is in the cloud; upload (with a container) and export when
 * it is on this device; then the deletes that apply to it (null ones are left out).
 */
internal fun Context.packageMenuActions(
    local: Boolean,
    remote: Boolean,
    hasContainer: Boolean,
    download: () -> Unit,
    upload: () -> Unit,
    export: () -> Unit,
    vararg deletes: Pair<Int, () -> Unit>?,
): List<AppManagementMenuAction> = buildList {
    if (remote) add(AppManagementMenuAction(getString(R.string.package_download), onClick = download))
    if (local && hasContainer) add(AppManagementMenuAction(getString(R.string.upload_to_remote), onClick = upload))
    if (local) add(AppManagementMenuAction(getString(R.string.export), onClick = export))
    deletes.filterNotNull().forEach { (title, onClick) -> add(AppManagementMenuAction(getString(title), onClick = onClick)) }
}
