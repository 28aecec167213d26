package io.legado.app.data.entities.rule

/**
 * The rules that read a list of books (search results, a discovery page): [bookList] selects the
 * entries, the others read each entry.
 */
interface BookListRule {
    var bookList: String?
    var name: String?
    var author: String?
    var intro: String?
    var kind: String?
    var lastChapter: String?
    var wordCount: String?
    var bookUrl: String?
    var coverUrl: String?
}

data class SearchRule(
    /** A word that should find a book; a source check searches with it. */
    var checkKeyWord: String? = null,
    override var bookList: String? = null,
    override var name: String? = null,
    override var author: String? = null,
    override var intro: String? = null,
    override var kind: String? = null,
    override var lastChapter: String? = null,
    override var wordCount: String? = null,
    override var bookUrl: String? = null,
    override var coverUrl: String? = null,
) : BookListRule

data class ExploreRule(
    override var bookList: String? = null,
    override var name: String? = null,
    override var author: String? = null,
    override var intro: String? = null,
    override var kind: String? = null,
    override var lastChapter: String? = null,
    override var wordCount: String? = null,
    override var bookUrl: String? = null,
    override var coverUrl: String? = null,
) : BookListRule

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
