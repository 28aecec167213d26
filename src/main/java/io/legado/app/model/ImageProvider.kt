package io.legado.app.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.io.File

/**
 * Decoded package images (the bubble images), kept by file path and size so that drawing does
 * not decode them again; cleared when another package is applied.
 */
object ImageProvider {

    private val cache = object : LruCache<String, Bitmap>(16 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    fun image(file: File): Bitmap? {
        if (!file.isFile) return null
        val key = "${file.path}:${file.length()}:${file.lastModified()}"
        return cache.get(key) ?: BitmapFactory.decodeFile(file.path)?.also { cache.put(key, it) }
    }

    fun clear() = cache.evictAll()
}
