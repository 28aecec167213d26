/*
 * Gives Gson the BookSource type; the getter rebuilds it each read.
 */
package io.legado.app.help.ai

import com.google.gson.reflect.TypeToken
import io.legado.app.data.entities.BookSource

val mergedBookSourceType get() = object : TypeToken<BookSource>() {}.type
