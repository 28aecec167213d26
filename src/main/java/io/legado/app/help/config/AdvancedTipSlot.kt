package io.legado.app.help.config

/** The reader's tip places above and below the text; a tip template holds one Lottie document per place. */
enum class AdvancedTipSlot {
    HEADER_LEFT, HEADER_MIDDLE, HEADER_RIGHT, FOOTER_LEFT, FOOTER_MIDDLE, FOOTER_RIGHT;

    val key: String get() = name.lowercase()
}
