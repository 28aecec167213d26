package io.legado.app.ui.association

/** Where an import dialog stands: reading the source, failed, or listing the rules read. */
enum class ImportLoadState { LOADING, ERROR, SUCCESS }
