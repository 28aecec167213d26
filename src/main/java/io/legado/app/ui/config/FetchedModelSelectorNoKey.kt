package io.legado.app.ui.config

/** Default per-item lambda of the fetched model list: yields no value for any item. */
object FetchedModelSelectorNoKey : Function1<Any?, Nothing?> {
    /**
     * The argument is ignored, so every item maps to null.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
