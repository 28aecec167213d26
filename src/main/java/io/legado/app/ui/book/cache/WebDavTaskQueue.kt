package io.legado.app.ui.book.cache

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

enum class WebDavTaskType {
    THEME_PACKAGE_UPLOAD,
    THEME_PACKAGE_DELETE,
    TOP_BAR_PACKAGE_UPLOAD,
    NAVIGATION_BAR_PACKAGE_UPLOAD,
    BUBBLE_PACKAGE_UPLOAD,
}

enum class WebDavTaskStatus { PENDING, RUNNING, COMPLETED, FAILED }

/** The state of the task [key]; [message] tells why it FAILED. */
data class WebDavTaskState(
    val key: String,
    val type: WebDavTaskType,
    val status: WebDavTaskStatus,
    val message: String? = null,
)

/**
 * Cloud uploads and deletes that run in the background, one after the other, so that a screen
 * can be left while they go on. The package screens watch [tasks] (by key) to reload when theirs
 * end.
 */
object WebDavTaskQueue {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    private val state = MutableStateFlow<Map<String, WebDavTaskState>>(emptyMap())
    private val jobs = mutableMapOf<String, Job>()

    val tasks: StateFlow<Map<String, WebDavTaskState>> get() = state

    /** Queues [block] as the task [key] (a task of that key queued again takes its place). */
    fun enqueue(key: String, type: WebDavTaskType, block: suspend () -> Unit) {
        synchronized(jobs) {
            jobs.remove(key)?.cancel()
            set(WebDavTaskState(key, type, WebDavTaskStatus.PENDING))
            jobs[key] = scope.launch {
                val job = coroutineContext[Job]
                mutex.withLock {
                    setIfCurrent(job, WebDavTaskState(key, type, WebDavTaskStatus.RUNNING))
                    val result = runCatching { block() }
                    setIfCurrent(
                        job,
                        WebDavTaskState(
                            key, type,
                            if (result.isSuccess) WebDavTaskStatus.COMPLETED else WebDavTaskStatus.FAILED,
                            result.exceptionOrNull()?.let { it.localizedMessage ?: it.toString() }
                        )
                    )
                }
            }
        }
    }

    private fun setIfCurrent(job: Job?, task: WebDavTaskState) = synchronized(jobs) {
        if (jobs[task.key] === job) set(task)
    }

    private fun set(task: WebDavTaskState) = state.update { it + (task.key to task) }
}
