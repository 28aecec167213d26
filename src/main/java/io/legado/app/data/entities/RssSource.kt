package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An RSS (or web page) source. Only the stored columns live here.
 */
@Entity(tableName = "rssSources")
data class RssSource(
    @PrimaryKey
    var sourceUrl: String = "",
    var sourceName: String = "",
    var sourceGroup: String? = null,
    var sourceComment: String? = null,
    var enabled: Boolean = true,
    var customOrder: Int = 0,
    var loginUrl: String? = null,
    var type: Int = 0,
    var enabledCookieJar: Boolean? = false,
    var variableComment: String? = null,
    var injectJs: String? = null,
    var shouldOverrideUrlLoading: String? = null,
)
