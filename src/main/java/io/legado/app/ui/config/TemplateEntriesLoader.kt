/*
 * Suspending pass-through to ShareNoteTemplateManager.loadEntries.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ShareNoteTemplateManager

private object TemplateEntriesLoader {

    suspend fun load(): List<ShareNoteTemplateManager.Entry> {
        return ShareNoteTemplateManager.loadEntries()
    }
}
