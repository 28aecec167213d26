/*
 * Appends each debug message to the supplied list, discarding the state value.
 */
package io.legado.app.help.book

import io.legado.app.model.Debug

internal class DebugCallback(private val logs: ArrayList<String>) : Debug.Callback {
    override fun printLog(state: Int, msg: String) {
        logs.add(msg)
    }
}
