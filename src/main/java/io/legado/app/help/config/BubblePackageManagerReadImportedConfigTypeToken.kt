/*
 * Type token that lets Gson deserialize a bubble package Config object.
 */
package io.legado.app.help.config

import com.google.gson.reflect.TypeToken
import io.legado.app.help.config.BubblePackageManager.Config

internal class BubblePackageManagerReadImportedConfigTypeToken : TypeToken<Config>()
