/*
 * Gson TypeToken subclass that captures ThemePackageManager.RedThemePackage for parsing.
 */
package io.legado.app.help.config

import com.google.gson.reflect.TypeToken

class RedThemePackageTypeToken : TypeToken<ThemePackageManager.RedThemePackage>()
