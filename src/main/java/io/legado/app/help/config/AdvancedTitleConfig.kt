package io.legado.app.help.config

/** The chapter-title template settings that the reader draws with. */
object AdvancedTitleConfig {

    /** Where a chapter title is cut into the template's two texts ("第一章" / "开端"). */
    enum class SplitRule { NONE, FIRST_SPACE, CHAPTER_NUMBER }
}
