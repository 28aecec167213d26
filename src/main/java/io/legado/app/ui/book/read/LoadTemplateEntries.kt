/*
 * Suspending pass-through that returns the template manager's loaded entries.
 */
package io.legado.app.ui.book.read

import io.legado.app.help.config.ShareNoteTemplateManager

internal suspend fun loadTemplateEntries(): List<ShareNoteTemplateManager.Entry> {
    return ShareNoteTemplateManager.loadEntries()
}
