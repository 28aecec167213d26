package io.legado.app.ui.widget.compose

import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * A theme picture: the [image] file (played when [animated] and the file is a GIF), cropped to
 * fill when [crop] and stretched otherwise, over [fallbackColor].
 */
data class ComposeThemeImageState(
    val image: File?,
    val animated: Boolean,
    val crop: Boolean,
    val fallbackColor: Int,
)

/** Draws a theme picture over the whole area; without a picture, only its fallback colour. */
@Composable
fun ComposeThemeImageLayer(state: ComposeThemeImageState, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().background(Color(state.fallbackColor))) {
        val image = state.image?.takeIf { it.isFile } ?: return@Box
        AndroidView(
            factory = { ImageView(it) },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                view.scaleType = if (state.crop) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_XY
                val request = Glide.with(view)
                if (state.animated) {
                    request.load(image).into(view)
                } else {
                    request.asBitmap().load(image).into(view)
                }
            },
            onRelease = ::releaseComposeImage
        )
    }
}

/** Stops a picture load of a released image view and frees its picture. */
fun releaseComposeImage(view: ImageView) {
    Glide.with(view.context.applicationContext).clear(view)
    view.setImageDrawable(null)
}

/**
 * The background of a settings panel: a rounded rectangle of radius [radiusPx] filled with the
 * theme's panel picture when [imageState] has one (cropped to fill), else with [fallbackColor],
 * and outlined in [borderColor].
 */
fun Modifier.appSettingPanelBackground(
    fallbackColor: Int,
    imageState: ComposeThemeImageState?,
    borderColor: Color,
    radiusPx: Float,
): Modifier = composed {
    val image = imageState?.image
    val bitmap = remember(image) {
        image?.takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.path)?.asImageBitmap() }
    }
    drawBehind {
        val path = Path().apply {
            addRoundRect(RoundRect(0f, 0f, size.width, size.height, CornerRadius(radiusPx)))
        }
        clipPath(path) {
            drawRect(Color(fallbackColor))
            if (bitmap != null) {
                val scale = max(size.width / bitmap.width, size.height / bitmap.height)
                val w = (bitmap.width * scale).roundToInt()
                val h = (bitmap.height * scale).roundToInt()
                drawImage(
                    bitmap,
                    dstOffset = IntOffset(((size.width - w) / 2f).roundToInt(), ((size.height - h) / 2f).roundToInt()),
                    dstSize = IntSize(w, h)
                )
            }
        }
        drawRoundRect(
            color = borderColor,
            topLeft = Offset.Zero,
            size = size,
            cornerRadius = CornerRadius(radiusPx),
            style = Stroke(width = 1f)
        )
    }
}
