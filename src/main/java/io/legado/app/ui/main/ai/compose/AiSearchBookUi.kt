package io.legado.app.ui.main.ai.compose

/** A book found by a tool, shown as a result card; [target] "video" opens it as a video. */
data class AiSearchBookUi(
    val bookUrl: String,
    val origin: String,
    val originName: String,
    val name: String,
    val author: String,
    val coverUrl: String,
    val target: String,
)
