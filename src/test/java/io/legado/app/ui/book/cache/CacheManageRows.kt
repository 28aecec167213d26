package io.legado.app.ui.book.cache

import io.legado.app.databinding.ItemCacheManageBookBinding

/** The cache manager's first row, laid out. */
fun CacheManageActivity.row(): ItemCacheManageBookBinding? {
    binding.recyclerView.measure(0, 0)
    binding.recyclerView.layout(0, 0, 1000, 2000)
    return (binding.recyclerView.findViewHolderForAdapterPosition(0) as? CacheManageActivity.Adapter.Holder)?.binding
}

/** The first row's counts of cached chapters. */
fun CacheManageActivity.counts() = row()?.tvCache?.text?.toString()
