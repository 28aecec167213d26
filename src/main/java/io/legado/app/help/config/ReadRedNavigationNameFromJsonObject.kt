/*
 * Gson type token that keeps NavigationBarIconConfig.RedNameMeta's full type available at runtime
 * for deserialization.
 */
package io.legado.app.help.config

import com.google.gson.reflect.TypeToken

class ReadRedNavigationNameFromJsonObject : TypeToken<NavigationBarIconConfig.RedNameMeta>()
