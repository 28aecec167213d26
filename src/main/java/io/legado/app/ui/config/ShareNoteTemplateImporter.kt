/*
 * Reads a template from a content Uri and hands it to ShareNoteTemplateManager, as a zip or as
 * HTML text. The choice is made only from the Uri's last path segment, and all reading happens in
 * the suspend call, so callers run it off the main thread.
 */
package io.legado.app.ui.config

import android.net.Uri
import io.legado.app.help.config.ShareNoteTemplateManager
import io.legado.app.utils.readBytes
import io.legado.app.utils.readText
import java.io.File

internal class ShareNoteTemplateImporter(
    private val uri: Uri,
    private val activity: ShareNoteTemplateManageActivity
) {

    suspend fun importEntry(): ShareNoteTemplateManager.Entry {
        val lowerName = uri.lastPathSegment.orEmpty().lowercase()
        // The check ignores case, so "Template.ZIP" takes the zip path; a null or empty segment
        // becomes "" and falls to HTML.
        return if (lowerName.endsWith(".zip")) {
            // Zip archives are copied to the cache dir before import
            val tempFile = File(activity.cacheDir, "share_note_template_import.zip")
            tempFile.writeBytes(uri.readBytes(activity))
            ShareNoteTemplateManager.importZip(tempFile)
        } else {
            ShareNoteTemplateManager.importHtml(uri.readText(activity))
        }
    }
}
