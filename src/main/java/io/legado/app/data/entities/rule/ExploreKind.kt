package io.legado.app.data.entities.rule

/**
 * A tag of a source's discovery: "url" opens [url]'s books; "button" runs [action]; "select" stores
 * one of [chars] in the source's infoMap under [title], then runs [action].
 */
data class ExploreKind(
    val title: String = "",
    val url: String? = null,
    val type: String = "url",
    val action: String? = null,
    val chars: List<String>? = null,
)
