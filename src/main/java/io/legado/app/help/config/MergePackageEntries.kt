package io.legado.app.help.config

/**
 * Local package entries merged with the cloud's by folder name: a local one also in the cloud becomes
 * [both] of the two, cloud-only ones are added; sorted built-in first, cloud-only last, then by name and folder.
 */
internal fun <E, S : Enum<S>> mergePackageEntries(
    local: List<E>,
    remote: List<E>,
    dirName: (E) -> String,
    source: (E) -> S,
    name: (E) -> String,
    both: (local: E, remote: E) -> E,
    builtin: S,
    remoteOnly: S,
): List<E> = (local.map { entry -> remote.firstOrNull { dirName(it) == dirName(entry) }?.let { both(entry, it) } ?: entry } +
    remote.filter { r -> local.none { dirName(it) == dirName(r) } })
    .sortedWith(compareBy<E> { source(it) != builtin }.thenBy { source(it) == remoteOnly }.thenBy(name).thenBy(dirName))
