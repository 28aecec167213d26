/*
 * Gson type token for parsing JSON into ThemePackageManager.RedNameMeta.
 */
package io.legado.app.help.config

import com.google.gson.reflect.TypeToken

class ImportRedCoverGalleryRedNameMetaToken : TypeToken<ThemePackageManager.RedNameMeta>()
