/*
 * Gson type token for deserializing a single ReadMenuCustomButton.
 */
package io.legado.app.ui.book.read.config

import com.google.gson.reflect.TypeToken
import io.legado.app.data.entities.ReadMenuCustomButton

internal class ReadMenuCustomButtonTypeToken : TypeToken<ReadMenuCustomButton>()
