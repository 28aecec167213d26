package io.legado.app.data.entities.rule

/**
 * The rules that read a list of books (search results, a discovery page): [bookList] selects the
 * entries, the others read each entry.
 */
data class BookListRule(
    /** A word that should find a book (search rules); a source check searches with it. */
    var checkKeyWord: String? = null,
    var bookList: String? = null,
    var name: String? = null,
    var author: String? = null,
    var intro: String? = null,
    var kind: String? = null,
    var lastChapter: String? = null,
    var wordCount: String? = null,
    var bookUrl: String? = null,
    var coverUrl: String? = null,
)

typealias SearchRule = BookListRule

typealias ExploreRule = BookListRule

data class BookInfoRule(
    var init: String? = null,
    var name: String? = null,
    var author: String? = null,
    var intro: String? = null,
    var kind: String? = null,
    var lastChapter: String? = null,
    var wordCount: String? = null,
    var coverUrl: String? = null,
    var tocUrl: String? = null,
)

data class TocRule(
    var chapterList: String? = null,
    var chapterName: String? = null,
    var chapterUrl: String? = null,
    var isVolume: String? = null,
    var nextTocUrl: String? = null,
)

data class ContentRule(
    var content: String? = null,
    var nextContentUrl: String? = null,
)
