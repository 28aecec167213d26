package io.legado.app.model.localBook.epubcore.direct

/** Where an in-book link leads: a chapter and, optionally, a fragment in it. */
data class EpubDirectLinkTarget(val chapterIndex: Int, val fragmentId: String?)
