package io.legado.app.ui.config

import io.legado.app.help.config.TopBarConfig

/**
 * A null oldEntry and the default package both reach addOrUpdate as null.
 */
internal suspend fun saveEditingEntry(
    source: TopBarConfig.Config,
    oldEntry: TopBarConfig.Entry?
): TopBarConfig.Entry {
    // Edits of the built-in default package are saved as a new entry
    return TopBarConfig.addOrUpdate(source, oldEntry?.takeIf { it.dirName != "default" })
}
