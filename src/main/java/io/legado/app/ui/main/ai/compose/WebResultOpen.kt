/*
 * Opens a web result's URL with an ACTION_VIEW intent. Any failure, such as no handling activity,
 * is shown as a toast with the exception's message, or else its class name.
 */
package io.legado.app.ui.main.ai.compose

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.core.net.toUri
import io.legado.app.utils.toastOnUi

internal class WebResultOpen(
    private val scope: LazyItemScope,
    private val context: Context,
    private val item: AiWebResultUi
) : () -> Unit {
    override fun invoke() {
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, item.url.toUri()))
        }.onFailure {
            context.toastOnUi(it.localizedMessage ?: it.javaClass.simpleName)
        }
    }
}
