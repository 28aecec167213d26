package io.legado.app.ui.book.read

import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.getPrefString
import io.legado.app.utils.putPrefString
import splitties.init.appCtx

/**
 * The two rows of buttons that the read menu shows under its fixed buttons, kept as JSON in
 * the preferences. A [ButtonRef] of [TYPE_CUSTOM] names a ReadMenuCustomButton by its id, with
 * the pictures it shows by day and by night.
 */
object ReadMenuButtonConfig {

    const val TYPE_CUSTOM = "custom"
    private const val KEY = "readMenuButtonLayout"

    data class ButtonRef(
        val type: String,
        val id: String,
        val iconPath: String? = null,
        val nightIconPath: String? = null,
    )

    data class Layout(
        val firstRow: List<ButtonRef> = emptyList(),
        val secondRow: List<ButtonRef> = emptyList(),
    )

    fun load(): Layout =
        GSON.fromJsonObject<Layout>(appCtx.getPrefString(KEY)).getOrNull() ?: Layout()

    fun save(layout: Layout) {
        appCtx.putPrefString(KEY, GSON.toJson(layout))
    }
}
