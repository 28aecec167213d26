/*
 * Keeps the order and on/off state of the read record components in one preference string such as
 * "GOAL_CARD:1,HEATMAP:0". load parses it and fills gaps from the default order; save dedupes and
 * writes it.
 */
package io.legado.app.ui.about

import io.legado.app.utils.getPrefString
import io.legado.app.utils.putPrefString
import splitties.init.appCtx

/**
 * 阅读记录组件配置管理。
 *
 * 包含阅读记录页面中可配置的所有数据模块，以及加载/保存逻辑。
 */
object ReadRecordComponents {

    private val defaultOrder = listOf(
        ReadRecordComponentType.GOAL_CARD,
        ReadRecordComponentType.OVERVIEW,
        ReadRecordComponentType.HEATMAP,
        ReadRecordComponentType.RECENT_COVERS,
        ReadRecordComponentType.RECENT_BOOKS,
        ReadRecordComponentType.READ_RANK,
        ReadRecordComponentType.DAILY_RECORDS,
    )

    /**
     * 从偏好设置加载组件配置。
     *
     * @return 启用/禁用状态列表
     */
    fun load(): MutableList<ReadRecordComponentItem> {
        val raw = appCtx.getPrefString("readRecordComponents").orEmpty().trim()
        if (raw.isEmpty()) {
            return defaultOrder.map { ReadRecordComponentItem(it, true) }.toMutableList()
        }

        // Each comma part is key:flag; parts whose key fromKey maps to null are dropped, and any
        // flag other than "0", even a missing one, means enabled, so "HEATMAP:0,OVERVIEW" gives
        // HEATMAP off and OVERVIEW on.
        val result = raw.split(",")
            .mapNotNull { part ->
                val pair = part.split(":")
                val type = ReadRecordComponentType.fromKey(pair.getOrNull(0)?.trim())
                val enabled = pair.getOrNull(1)?.trim() != "0"
                if (type == null) null else ReadRecordComponentItem(type, enabled)
            }
            .toMutableList()

        // Types absent from the stored string are appended enabled, in default order, after the
        // stored ones.
        defaultOrder.forEach { type ->
            if (result.none { it.type == type }) {
                result.add(ReadRecordComponentItem(type, true))
            }
        }
        return result
    }

    /**
     * 将组件配置保存到偏好设置。
     *
     * @param items 组件列表
     */
    fun save(items: List<ReadRecordComponentItem>) {
        // Keeps the first entry per type; an empty list is saved as every default type enabled.
        val value = items
            .distinctBy { it.type }
            .ifEmpty { defaultOrder.map { ReadRecordComponentItem(it, true) } }
            .joinToString(",") { "${it.type.name}:${if (it.enabled) 1 else 0}" }
        appCtx.putPrefString("readRecordComponents", value)
    }
}
