/*
 * Describes a discovery suite: a named set of ordered widgets, each pulling books from one or more
 * source tags, together with helpers used by the editor and the random deck. Widget types are
 * saved as strings and matched against the enum's values. toSourceTagOptions lists a source's
 * discovery kinds of type "url", turning those with an address into "source - tag" targets and the
 * rest into group names.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.BookSourcePart
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.source.exploreKinds
import kotlinx.coroutines.sync.Mutex

/**
 * 发现套件：一组按顺序排列的控件，别名优先于名称显示。
 */
data class DiscoverySuite(
    val id: String,
    val name: String,
    val alias: String = "",
    val widgets: List<DiscoverySuiteWidget> = emptyList(),
    /** 控件面板背景不透明度的倍数，0~1 */
    val opacityMultiplier: Float = 1f
) {
    /**
     * A blank alias, even one of only spaces, falls back to the name.
     */
    val displayName: String
        get() = alias.ifBlank { name }
}

/** 控件类型，type 字段存的是 value */
enum class DiscoverySuiteWidgetType(val value: String) {
    /**
     * Each enum value string is what gets stored in a widget's type field.
     */
    RankedList("ranked_list"),
    HorizontalBooks("horizontal_books"),
    RandomDeck("random_deck"),
    Tags("tags")
}

/** 控件的一个目标：书源里的一个发现标签 */
data class DiscoverySuiteWidgetTarget(
    val sourceUrl: String,
    val tagUrl: String,
    val title: String
)

/**
 * type holds one of DiscoverySuiteWidgetType's strings as plain text, so any string is accepted
 * here; a new widget defaults to horizontal books with no title, no targets and order 0.
 */
data class DiscoverySuiteWidget(
    val id: String,
    val type: String = DiscoverySuiteWidgetType.HorizontalBooks.value,
    val title: String = "",
    val targets: List<DiscoverySuiteWidgetTarget> = emptyList(),
    val order: Int = 0
) {
    /** 类型与目标不变时缓存的书籍仍可用 */
    fun cacheSignature(): String =
        type + "|" + targets.joinToString("\n") { "${it.sourceUrl}\t${it.tagUrl}" }

    /** 随机抽取只用书源与标签地址都不为空的目标 */
    fun validRandomTargets(): List<DiscoverySuiteWidgetTarget> =
        targets.filter { it.sourceUrl.isNotBlank() && it.tagUrl.isNotBlank() }
}

/** 只显示标签按钮、不取书的控件 */
fun isSuiteButtonOnlyWidget(widget: DiscoverySuiteWidget): Boolean =
    widget.type == DiscoverySuiteWidgetType.Tags.value

/** 目标标题是“书源 - 标签”，在控件里只显示标签部分 */
fun compactTagTitle(title: String): String =
    title.substringAfterLast(" - ").trim().ifEmpty { title }

/** 同名同作者的书在套件里只算一本 */
val SearchBook.suiteDeckKey: String
    get() = "${name.trim()}\u0000${author.trim()}"

/** 随机控件的牌组：预取的书排在 queue 里，已发出的书记在 seen 里不再重复 */
class SuiteRandomDeck {
    /**
     * Marked volatile so that a change is seen by other threads without holding the mutex.
     */
    @Volatile
    var prefetching = false
    val mutex = Mutex()
    /**
     * Neither the list nor the set locks itself; the mutex beside them is the lock for this deck.
     */
    val queue = mutableListOf<SearchBook>()
    val seen = hashSetOf<String>()
}

/** 控件编辑器里一个书源的可选标签（有地址的发现标签）和分组名 */
data class DiscoverySuiteSourceTagOptions(
    val sourceName: String,
    val sourceUrl: String,
    val tags: List<DiscoverySuiteWidgetTarget>,
    val groups: List<String>
)

/**
 * For a source "S" with kind "Hot" at "/hot" and kind "Male" without an address, the result has
 * one target titled "S - Hot" and the group list ["Male"].
 */
suspend fun BookSourcePart.toSourceTagOptions(): DiscoverySuiteSourceTagOptions {
    /**
     * Suspends while the source's discovery kinds are loaded; kinds whose type is not "url" are
     * dropped from both lists.
     */
    val kinds = exploreKinds().filter { it.type == "url" }
    return DiscoverySuiteSourceTagOptions(
        bookSourceName,
        bookSourceUrl,
        kinds.filter { !it.url.isNullOrBlank() }
            .map { DiscoverySuiteWidgetTarget(bookSourceUrl, it.url.orEmpty(), "$bookSourceName - ${it.title}") },
        kinds.filter { it.url.isNullOrBlank() }.map { it.title }
    )
}
