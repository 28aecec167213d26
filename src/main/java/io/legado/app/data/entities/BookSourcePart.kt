package io.legado.app.data.entities

/**
 * The light columns of a book source, for lists that must not load every rule.
 */
data class BookSourcePart(
    var bookSourceUrl: String = "",
    var bookSourceName: String = "",
    var bookSourceGroup: String? = null,
    var customOrder: Int = 0,
    var enabled: Boolean = true,
    var enabledExplore: Boolean = true,
    var hasExploreUrl: Boolean = false,
) {

    /** The name, followed by the group in parentheses when there is one. */
    val disPlayNameGroup: String
        get() = if (bookSourceGroup.isNullOrBlank()) {
            bookSourceName
        } else {
            "$bookSourceName ($bookSourceGroup)"
        }
}
