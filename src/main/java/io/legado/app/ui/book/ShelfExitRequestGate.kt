package io.legado.app.ui.book

/**
 * Serializes bookshelf exit requests: while one is pending, further
 * requests are refused until [cancel] is called.
 */
internal class ShelfExitRequestGate {
    private var pending = false

    /**
     * Only the first caller gets true until cancel resets the flag.
     */
    fun tryBegin(): Boolean {
        if (pending) return false
        pending = true
        return true
    }

    fun cancel() {
        pending = false
    }
}
