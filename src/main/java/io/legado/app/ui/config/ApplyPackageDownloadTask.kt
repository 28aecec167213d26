package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig

// Remote packages are downloaded before they are applied; local ones are used as they are.
suspend fun NavigationBarManageActivity.applyPackageDownload(
    entry: NavigationBarIconConfig.Entry
): NavigationBarIconConfig.Entry {
    // Only remote entries are downloaded. Callers must use the returned entry, not the argument.
    if (entry.source != NavigationBarIconConfig.Source.REMOTE) return entry
    return NavigationBarIconConfig.download(
        entry,
        cloudContainerId,
        "theme"
    )
}
