package io.legado.app.ui.main.explore

/**
 * 发现套件：一组按顺序排列的控件，别名优先于名称显示。
 */
data class DiscoverySuite(
    val id: String,
    val name: String,
    val alias: String = "",
    val widgets: List<DiscoverySuiteWidget> = emptyList()
) {
    val displayName: String
        get() = alias.ifBlank { name }
}

/** 控件类型，type 字段存的是 value */
enum class DiscoverySuiteWidgetType(val value: String) {
    RankedList("ranked_list"),
    HorizontalBooks("horizontal_books")
}

/** 控件的一个目标：书源里的一个发现标签 */
data class DiscoverySuiteWidgetTarget(
    val sourceUrl: String,
    val tagUrl: String,
    val title: String
)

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
