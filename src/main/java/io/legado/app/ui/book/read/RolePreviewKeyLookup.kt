package io.legado.app.ui.book.read

/** LazyListScope.items 的 key 包装：按下标取 item 再求 key */
class RolePreviewKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; key must accept null entries.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
