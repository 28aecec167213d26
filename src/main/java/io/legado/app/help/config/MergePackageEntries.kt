package io.legado.app.help.config

import io.legado.app.help.AppCloudStorage
import io.legado.app.utils.compress.SafeZipExtractor
import io.legado.app.utils.compress.SafeZipLimits
import splitties.init.appCtx
import java.io.File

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

/** Replaces [dir] with the cloud's [kind] package [dirName] of the mode, unzipped within [limits]. */
internal suspend fun downloadPackageDir(
    kind: String, isNight: Boolean, dirName: String, dir: File, limits: SafeZipLimits, containerId: String, scope: String
) {
    val zip = File(appCtx.cacheDir, "$kind/$dirName.remote.zip")
    AppCloudStorage.downloadPackage(kind, isNight, dirName, zip, containerId, scope)
    val tmp = File(dir.absoluteFile.parentFile, "${dir.name}.remote.tmp")
    try {
        tmp.deleteRecursively()
        SafeZipExtractor.extract(zip, tmp, limits)
        dir.deleteRecursively()
        if (!tmp.renameTo(dir)) {
            tmp.copyRecursively(dir, true)
        }
    } finally {
        zip.delete()
        tmp.deleteRecursively()
    }
}
