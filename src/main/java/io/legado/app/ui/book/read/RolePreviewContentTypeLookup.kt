package io.legado.app.ui.book.read

/** LazyListScope.items 的 contentType 包装：按下标取 item 再求 contentType */
class RolePreviewContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; contentType must accept null entries.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
