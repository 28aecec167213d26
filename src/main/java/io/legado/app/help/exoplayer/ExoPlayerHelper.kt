package io.legado.app.help.exoplayer

import android.net.Uri
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import splitties.init.appCtx
import java.io.File

/**
 * The audio player's media cache: the files of audio chapters, kept by their URL in a media3
 * [SimpleCache] under the app's cache folder, so a chapter once fetched plays without the network.
 */
object ExoPlayerHelper {

    /** Where a chapter's audio is fetched: its address and the source's request headers. */
    data class MediaRequest(val url: String, val headers: Map<String, String> = emptyMap())

    private const val CACHE_SIZE = 2L shl 30

    private val cache by lazy {
        SimpleCache(
            File(appCtx.cacheDir, "exoplayer"),
            LeastRecentlyUsedCacheEvictor(CACHE_SIZE),
            StandaloneDatabaseProvider(appCtx)
        )
    }

    /** True when the whole media at [url] is in the cache (its length known and every byte there). */
    fun isMediaCached(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val length = ContentMetadata.getContentLength(cache.getContentMetadata(url))
        return length > 0 && cache.isCached(url, 0, length)
    }

    /** Drops the cached media of [url]. */
    fun removeMediaCache(url: String?) {
        if (url.isNullOrEmpty()) return
        cache.removeResource(url)
    }

    /** Fetches the whole media of [request] into the cache (a no-op for what is there already). */
    fun cacheMedia(request: MediaRequest) {
        val upstream = DefaultHttpDataSource.Factory().setDefaultRequestProperties(request.headers)
        val dataSource = CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstream)
            .createDataSource()
        CacheWriter(dataSource, DataSpec(Uri.parse(request.url)), null, null).cache()
    }
}
