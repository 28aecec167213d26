package io.legado.app.help.ai

import java.util.concurrent.ConcurrentHashMap

/** The agent runs going on, by id: each holds its latest status and how many tool rounds it took. */
object AiAgentStateStore {

    class Run(val id: String) {
        @Volatile
        var status: String = ""

        @Volatile
        var rounds: Int = 0
    }

    private val runs = ConcurrentHashMap<String, Run>()

    fun start(id: String): Run = Run(id).also { runs[id] = it }

    fun finish(id: String) {
        runs.remove(id)
    }

    fun isRunning(id: String): Boolean = runs.containsKey(id)
}
