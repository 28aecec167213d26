/*
 * A no-argument callback that forwards each call to the activity's clearBookCache.
 */
package io.legado.app.ui.book.info

class ClearBookCacheAction(private val receiver: BookInfoComposeActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.clearBookCache()
    }
}
