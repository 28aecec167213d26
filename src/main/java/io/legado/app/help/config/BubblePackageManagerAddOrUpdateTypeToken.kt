/*
 * Gives Gson a type token for deserializing a bubble package Config.
 */
package io.legado.app.help.config

import com.google.gson.reflect.TypeToken
import io.legado.app.help.config.BubblePackageManager.Config

private class BubblePackageManagerAddOrUpdateTypeToken : TypeToken<Config>()
