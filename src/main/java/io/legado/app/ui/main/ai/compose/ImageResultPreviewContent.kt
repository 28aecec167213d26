/*
 * Draws an image result's preview: a full-width image 170dp tall, with the prompt below it as a
 * caption. The image is a ShapeableImageView embedded through AndroidView. It shows a default
 * cover drawable until ImageLoader fills it, and the caption is capped at two lines.
 */
package io.legado.app.ui.main.ai.compose

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.material.imageview.ShapeableImageView
import io.legado.app.R
import io.legado.app.help.glide.ImageLoader

@Composable
internal fun ImageResultPreviewContent(
    context: Context,
    ui: AiImageResultUi,
    style: AiComposeStyle
) {
    Column(
        modifier = Modifier.padding(9.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The factory only creates the view and sets the placeholder. Update runs after creation
        // and again on recomposition with new inputs, so ui.image is loaded into the existing view
        // rather than a new one.
        AndroidView(
            factory = { ShapeableImageView(it).apply { setImageResource(R.drawable.bg_cover_default) } },
            modifier = Modifier
                .fillMaxWidth()
                .height(170.dp),
            onRelease = { },
            update = { imageView ->
                ImageLoader.load(context, ui.image).into(imageView)
            }
        )
        // An empty or whitespace-only prompt falls back to a fixed caption saying the image was
        // generated.
        Text(
            text = ui.prompt.ifBlank { "图片已生成" },
            modifier = Modifier.padding(top = 7.dp),
            color = style.colors.secondaryText,
            fontSize = 12.5.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}
