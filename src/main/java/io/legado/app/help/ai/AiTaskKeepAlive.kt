package io.legado.app.help.ai

import java.util.concurrent.ConcurrentHashMap

/**
 * The long AI tasks that run on while their screen is away (a reader's question keeps streaming
 * when the panel is closed): each one's latest progress and thinking, until it finishes.
 */
object AiTaskKeepAlive {

    class Task(val title: String) {
        @Volatile
        var progress: String = ""

        @Volatile
        var thinking: String = ""
    }

    private val tasks = ConcurrentHashMap<String, Task>()

    fun start(id: String, title: String) {
        tasks[id] = Task(title)
    }

    fun update(id: String, progress: String? = null, thinking: String? = null) {
        val task = tasks[id] ?: return
        progress?.let { task.progress = it }
        thinking?.let { task.thinking = it }
    }

    fun finish(id: String) {
        tasks.remove(id)
    }

    fun task(id: String): Task? = tasks[id]
}
