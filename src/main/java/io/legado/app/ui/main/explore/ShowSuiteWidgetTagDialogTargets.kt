/*
 * Flattens each source's explore kinds into widget targets, keeping only url-type kinds with a
 * non-blank url, labelled "source name - kind title", at most 160 overall.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.BookSourcePart
import io.legado.app.help.source.exploreKinds

suspend fun showSuiteWidgetTagDialogTargets(sources: List<BookSourcePart>): List<DiscoverySuiteWidgetTarget> =
    sources.flatMap { source ->
        runCatching {
            // A source whose kinds fail to load contributes nothing rather than failing the whole
            // list.
            source.exploreKinds()
                .filter { kind -> kind.type == "url" && !kind.url.isNullOrBlank() }
                .map { kind ->
                    DiscoverySuiteWidgetTarget(
                        source.bookSourceUrl,
                        kind.url.orEmpty(),
                        "${source.bookSourceName} - ${kind.title}"
                    )
                }
        }.getOrNull().orEmpty()
    }.take(160)
