/*
 * Keeps the discovery suite list as one JSON string in AppConfig and rebuilds it with GSON on
 * every read. The current suite is the first whose id equals AppConfig.discoverySuiteId, so with
 * duplicate ids the later ones are never chosen.
 */
package io.legado.app.ui.main.explore

import io.legado.app.help.config.AppConfig
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject

const val DEFAULT_WIDGET_DISPLAY_LIMIT = 12
const val DEFAULT_WATERFALL_WIDGET_BOOK_COUNT = 24
const val DEFAULT_RANDOM_WIDGET_POOL_LIMIT = 36
const val DEFAULT_RANKED_WIDGET_BOOK_COUNT = 4

// 配置文件自身只负责描述“有哪些套件”。
data class DiscoverySuiteConfig(
    val suites: List<DiscoverySuite> = emptyList()
)

/** 读出保存的套件配置（AppConfig.discoverySuiteConfig 里的 JSON）；读不出时为空配置 */
fun readDiscoverySuiteConfig(): DiscoverySuiteConfig =
    AppConfig.discoverySuiteConfig?.let { GSON.fromJsonObject<DiscoverySuiteConfig>(it).getOrNull() }
        ?: DiscoverySuiteConfig()

/**
 * Replaces the whole stored JSON. Since currentDiscoverySuite parses it again on each call, a
 * saved change shows on the next lookup.
 */
fun saveDiscoverySuiteConfig(config: DiscoverySuiteConfig) {
    AppConfig.discoverySuiteConfig = GSON.toJson(config)
}

/** 当前套件（AppConfig.discoverySuiteId 指向的那个），没有则为 null */
fun currentDiscoverySuite(): DiscoverySuite? =
    AppConfig.discoverySuiteId?.let { id -> readDiscoverySuiteConfig().suites.firstOrNull { it.id == id } }
