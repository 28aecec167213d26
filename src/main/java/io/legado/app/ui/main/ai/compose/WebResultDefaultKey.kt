package io.legado.app.ui.main.ai.compose

// Default content type: every item shares the same (null) type
internal object WebResultDefaultKey : (AiWebResultUi) -> Any? {
    /**
     * One shared type lets the lazy list reuse any composed card for any other.
     */
    override fun invoke(item: AiWebResultUi): Any? = null
}
