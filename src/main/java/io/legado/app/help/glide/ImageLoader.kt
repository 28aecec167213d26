package io.legado.app.help.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import java.io.File

/** Glide requests for an image path: a local file, a data: URL or an http(s) URL. */
object ImageLoader {

    private fun model(path: String?): Any? =
        if (path != null && path.startsWith("/")) File(path) else path

    fun load(context: Context, path: String?): RequestBuilder<Drawable> =
        Glide.with(context).load(model(path))

    fun loadBitmap(context: Context, path: String?): RequestBuilder<Bitmap> =
        Glide.with(context).asBitmap().load(model(path))
}
