package io.legado.app.ui.book.read.page

/** The chapter-title places of a page: the title that opens the page's chapter. */
enum class AdvancedTitleSlot { MAIN }

/** One request to draw a chapter title with the applied template; a newer request makes it stale. */
class AdvancedTitleRequestToken(val slot: AdvancedTitleSlot, val compositionKey: String, val generation: Int)
