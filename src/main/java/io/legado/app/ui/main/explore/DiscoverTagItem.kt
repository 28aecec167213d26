package io.legado.app.ui.main.explore

import io.legado.app.data.entities.rule.ExploreKind

/** A tag of a source's discovery as the page shows it. */
data class DiscoverTagItem(val kind: ExploreKind, val text: String)
