/*
 * Gson type token for parsing JSON into ThemePackageManager.RedThemeV4.
 */
package io.legado.app.help.config

import com.google.gson.reflect.TypeToken

class ImportRedZipDetailedRedThemeV4Token : TypeToken<ThemePackageManager.RedThemeV4>()
