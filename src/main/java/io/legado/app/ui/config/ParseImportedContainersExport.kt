/*
 * Gson TypeToken subclass that captures LibraryContainerExport as its generic type.
 */
package io.legado.app.ui.config

import com.google.gson.reflect.TypeToken

internal class ParseImportedContainersExport :
    TypeToken<LibraryContainerManageActivity.LibraryContainerExport>()
