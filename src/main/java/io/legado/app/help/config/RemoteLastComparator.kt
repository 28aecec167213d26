package io.legado.app.help.config

/**
 * Orders entries that exist only remotely after local ones.
 */
class RemoteLastComparator : Comparator<CoverCollectionManager.Entry> {
    override fun compare(
        o1: CoverCollectionManager.Entry,
        o2: CoverCollectionManager.Entry
    ): Int {
        val remote1 = o1.source == CoverCollectionManager.Source.REMOTE
        val remote2 = o2.source == CoverCollectionManager.Source.REMOTE
        // Because false sorts before true, LOCAL and BOTH entries both come before REMOTE ones.
        return compareValues(remote1, remote2)
    }
}
