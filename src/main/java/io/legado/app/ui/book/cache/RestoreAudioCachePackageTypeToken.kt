/*
 * Gson type token for deserializing AudioCacheManifest.
 */
package io.legado.app.ui.book.cache

import com.google.gson.reflect.TypeToken

private class RestoreAudioCachePackageTypeToken : TypeToken<AudioCacheManifest>()
