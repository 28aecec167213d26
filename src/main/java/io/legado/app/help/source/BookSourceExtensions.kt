package io.legado.app.help.source

import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.BookSourcePart
import io.legado.app.data.entities.Cache
import io.legado.app.data.entities.rule.ExploreKind
import io.legado.app.utils.GSON
import io.legado.app.utils.InfoMap
import io.legado.app.utils.fromJsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/*
 * A source's discovery tags. exploreUrl is a JSON array of ExploreKind, or lines (or `&&`-joined
 * parts) of `title::url`, or a script (`@js:` / `<js>…</js>`) that returns either; the script sees
 * the source's infoMap. The tags are kept until clearExploreKindsCache.
 */

private val exploreKindsCache = ConcurrentHashMap<String, List<ExploreKind>>()
private val infoMaps = ConcurrentHashMap<String, InfoMap>()

private fun infoMapKey(sourceUrl: String) = "infoMap_$sourceUrl"

/** The values the source's discovery scripts keep; stored with the tags they make. */
fun BookSource.getInfoMap(): InfoMap = infoMaps.getOrPut(bookSourceUrl) {
    InfoMap().apply {
        appDb.cacheDao.get(infoMapKey(bookSourceUrl))?.value?.let { json ->
            GSON.fromJsonObject<Map<String, String>>(json).getOrNull()?.let { putAll(it) }
        }
    }
}

suspend fun BookSource.exploreKinds(): List<ExploreKind> = withContext(Dispatchers.IO) {
    val exploreUrl = exploreUrl?.trim().takeUnless { it.isNullOrEmpty() } ?: return@withContext emptyList()
    exploreKindsCache[bookSourceUrl + exploreUrl]?.let { return@withContext it }
    val infoMap = getInfoMap()
    val text = when {
        exploreUrl.startsWith("@js:", true) -> evalJS(exploreUrl.substring(4)) { put("infoMap", infoMap) }
        exploreUrl.startsWith("<js>", true) ->
            evalJS(exploreUrl.substring(4).substringBeforeLast("</js>")) { put("infoMap", infoMap) }
        else -> exploreUrl
    }?.toString()?.trim().orEmpty()
    appDb.cacheDao.insert(Cache(infoMapKey(bookSourceUrl), GSON.toJson(infoMap)))
    val kinds = if (text.startsWith("[")) {
        GSON.fromJsonObject<List<ExploreKind>>(text).getOrThrow()
    } else {
        text.split("&&", "\n").map { it.trim() }.filter { it.isNotEmpty() }.map {
            ExploreKind(it.substringBefore("::").trim(), it.substringAfter("::", "").trim().ifEmpty { null })
        }
    }
    kinds.also { exploreKindsCache[bookSourceUrl + exploreUrl] = it }
}

suspend fun BookSourcePart.exploreKinds(): List<ExploreKind> =
    withContext(Dispatchers.IO) { appDb.bookSourceDao.getBookSource(bookSourceUrl) }?.exploreKinds().orEmpty()

fun BookSource.clearExploreKindsCache() {
    exploreKindsCache.keys.removeAll { it.startsWith(bookSourceUrl) }
}
