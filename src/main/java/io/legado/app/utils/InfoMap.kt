package io.legado.app.utils

/**
 * Values that a source's discovery scripts read and write by key.
 */
class InfoMap : HashMap<String, String>()
