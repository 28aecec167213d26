package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An online speech engine reached over HTTP.
 */
@Entity(tableName = "httpTTS")
data class HttpTTS(
    @PrimaryKey
    val id: Long = System.currentTimeMillis(),
    var name: String = "",
    var url: String = "",
    var header: String? = null,
    var jsLib: String? = null,
    var enabledCookieJar: Boolean? = false,
    var loginUrl: String? = null,
)
