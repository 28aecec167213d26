/*
 * Gson TypeToken subclass that captures ThemePackageManager.Package for parsing.
 */
package io.legado.app.help.config

import com.google.gson.reflect.TypeToken

class PackageTypeToken : TypeToken<ThemePackageManager.Package>()
