/*
 * Gson type token that keeps the Map<String, String> type arguments, which erasure would otherwise
 * drop.
 */
package io.legado.app.ui.book.cache

import com.google.gson.reflect.TypeToken

private class SelectedSourceKeysTypeToken : TypeToken<Map<String, String>>()
