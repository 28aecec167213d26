/*
 * Gson TypeToken subclass that captures LibraryContainerConfig as its generic type.
 */
package io.legado.app.ui.config

import com.google.gson.reflect.TypeToken
import io.legado.app.help.book.library.LibraryContainerConfig

internal class ParseImportedContainersConfig : TypeToken<LibraryContainerConfig>()
