/*
 * Marks read-aloud start unavailable at a page and position, with a fixed chapter-loading message.
 */
package io.legado.app.service

internal class NewReadAloudPageLoading(
    private val service: BaseReadAloudService,
    private val pageIndex: Int,
    private val startPos: Int,
) {
  operator fun invoke() {
    service.markReadAloudStartUnavailable(pageIndex, startPos, "章节加载中")
  }
}
