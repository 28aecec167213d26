package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A script rule applied to the paragraphs of a chapter; books switch it on through
 * BookParagraphRule. Its script runs like a source's, after its [jsLib], within [timeout] ms.
 */
@Entity(tableName = "paragraph_rules")
data class ParagraphRule(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "",
    val script: String = "",
    val order: Int = 0,
    val updateTime: Long = System.currentTimeMillis(),
    val timeout: Long = 3000L,
    override var jsLib: String? = null,
    override var loginUrl: String? = null,
    override var loginUi: String? = null,
    override var enabledCookieJar: Boolean? = false,
) : BaseSource {

    @Ignore
    override var concurrentRate: String? = null

    @Ignore
    override var header: String? = null

    override fun getTag(): String = name

    override fun getKey(): String = "paragraphRule:$id"

    /** The time a run may take; a rule without one gets 3 s. */
    fun validTimeout(): Long = if (timeout > 0) timeout else 3000L
}
