package io.legado.app.ui.main.explore

/**
 * Compile-time constants are inlined where used, so changing one requires recompiling its users.
 */
const val DEFAULT_WIDGET_DISPLAY_LIMIT = 12
const val DEFAULT_WATERFALL_WIDGET_BOOK_COUNT = 24
const val DEFAULT_RANDOM_WIDGET_POOL_LIMIT = 36
const val DEFAULT_RANKED_WIDGET_BOOK_COUNT = 4

// 配置文件自身只负责描述“有哪些套件”。
data class DiscoverySuiteConfig(
    val suites: List<DiscoverySuite> = emptyList()
)
