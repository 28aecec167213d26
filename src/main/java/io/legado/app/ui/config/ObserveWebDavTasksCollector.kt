/*
 * Reloads the package list when a bubble package upload task reports completion.
 */
package io.legado.app.ui.config

import io.legado.app.ui.book.cache.WebDavTaskState
import io.legado.app.ui.book.cache.WebDavTaskStatus
import io.legado.app.ui.book.cache.WebDavTaskType

/**
 * 气泡包上传任务完成后重新加载列表，每个任务状态只处理一次。
 */
internal class ObserveWebDavTasksCollector(
    private val activity: BubbleManageActivity,
) {
    suspend operator fun invoke(tasks: Map<String, WebDavTaskState>) {
        tasks
            .values
            .filter { it.type == WebDavTaskType.BUBBLE_PACKAGE_UPLOAD }
            .filter { it.status == WebDavTaskStatus.COMPLETED }
            .forEach { state ->
                if (activity.handledWebDavTasks.add(state.key + ":" + state.status)) {
                    activity.loadPackages()
                }
            }
    }

}
