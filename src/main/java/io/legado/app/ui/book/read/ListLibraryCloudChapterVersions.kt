/*
 * Lists the cloud-stored versions of one chapter by delegating to the given session, with no
 * caching or error handling here.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.library.LibraryCloudChapterVersion
import io.legado.app.help.book.library.LibraryCloudSession

internal suspend fun listLibraryCloudChapterVersions(
    session: LibraryCloudSession,
    chapter: BookChapter
): List<LibraryCloudChapterVersion> {
    return session.listChapterVersions(chapter)
}
