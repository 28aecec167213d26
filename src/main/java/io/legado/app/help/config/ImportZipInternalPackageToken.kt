/*
 * Gson type token for parsing JSON into ThemePackageManager.Package.
 */
package io.legado.app.help.config

import com.google.gson.reflect.TypeToken

class ImportZipInternalPackageToken : TypeToken<ThemePackageManager.Package>()
