/*
 * Asks the user for a source's captcha code. The Bundle arguments carry the request across
 * fragment re-creation. The Compose content downloads the image with a shared OkHttp client and
 * decodes it into a bitmap. The answered flag links the OK button to onDismiss, so a typed code is
 * not followed by a null result. The waiting source, keyed by its origin, is told through
 * SourceVerificationHelp.setResult.
 */
package io.legado.app.ui.association

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.legado.app.R
import io.legado.app.help.source.SourceVerificationHelp
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.ComposeDialogFragment
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.fieldColors
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.toMiuixPalette
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Built lazily on the first captcha fetch and shared by every dialog in the process.
 */
private val captchaClient by lazy { OkHttpClient() }

/**
 * Shows the captcha image at imageUrl (a tap loads a new one) and a field for the code; OK hands
 * the code to the source that asked, any other close hands it nothing. Closing finishes the host.
 */
class VerificationCodeDialog() : ComposeDialogFragment() {

    /**
     * Values go into arguments rather than fields because the system re-creates the fragment
     * through the no-argument constructor, and only the Bundle survives that.
     */
    constructor(imageUrl: String, sourceOrigin: String?, sourceName: String?, sourceType: Int) : this() {
        arguments = Bundle().apply {
            putString("imageUrl", imageUrl)
            putString("sourceOrigin", sourceOrigin)
            putString("sourceName", sourceName)
            putInt("sourceType", sourceType)
        }
    }

    /**
     * Set only by the OK button, just before it dismisses; onDismiss reads it to decide whether to
     * report a null result.
     */
    private var answered = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // A missing URL becomes empty; building the request from it then fails inside runCatching,
        // so the image stays null and the loading text remains.
        val imageUrl = args.getString("imageUrl").orEmpty()
        // listOfNotNull drops a missing source name, leaving the prompt alone; with a name it
        // reads "prompt · name".
        val title = listOfNotNull(getString(R.string.input_verification_code), args.getString("sourceName"))
            .joinToString(" · ")
        return ComposeView(requireContext()).apply {
            // Ties the composition's disposal to the destruction of the view tree's lifecycle, so
            // it ends with the dialog's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LegadoComposeTheme {
                    val style = rememberAppDialogStyle()
                    val palette = style.toMiuixPalette()
                    // A counter rather than a flag: each tap increments it, and the new value
                    // restarts produceState's fetch.
                    var reload by remember { mutableIntStateOf(0) }
                    var code by remember { mutableStateOf("") }
                    // Keyed on reload, so a tap cancels any running fetch and starts another. The
                    // previous bitmap stays on screen until the new result replaces it, and a
                    // failed refetch sets it back to null.
                    val image by produceState<ImageBitmap?>(null, reload) {
                        value = withContext(Dispatchers.IO) {
                            runCatching {
                                // A non-2xx response is not an exception here. Its body is still
                                // decoded; decodeByteArray returns null for bytes that are not an
                                // image. Network errors are swallowed by runCatching, so every
                                // failure ends as null.
                                val bytes = captchaClient.newCall(Request.Builder().url(imageUrl).build())
                                    .execute().use { it.body.bytes() }
                                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
                            }.getOrNull()
                        }
                    }
                    // The image and the loading text share the clickable modifier, so a tap
                    // reloads whether or not a picture is showing.
                    AppDialogFrame(
                        title = title,
                        content = {
                            val reloadModifier = Modifier.fillMaxWidth().height(72.dp).clickable { reload++ }
                            image?.let { Image(it, imageUrl, reloadModifier) }
                                ?: Text(stringResource(R.string.loading), reloadModifier.padding(24.dp), style.secondaryText)
                            OutlinedTextField(
                                value = code,
                                onValueChange = { code = it },
                                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                                singleLine = true,
                                shape = RoundedCornerShape(style.actionRadius),
                                colors = style.fieldColors()
                            )
                        },
                        actions = {
                            LegadoMiuixActionButton(stringResource(R.string.cancel), palette, { dismissAllowingStateLoss() })
                            LegadoMiuixActionButton(
                                text = stringResource(R.string.ok),
                                palette = palette,
                                onClick = {
                                    answered = true
                                    args.getString("sourceOrigin")?.let { SourceVerificationHelp.setResult(it, code.trim()) }
                                    dismissAllowingStateLoss()
                                },
                                primary = true
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * Runs for Cancel, OK, back and outside taps alike.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // If OK was not pressed, the source gets a null answer so its wait ends. Nothing is sent
        // when no origin was passed.
        if (!answered) arguments?.getString("sourceOrigin")?.let { SourceVerificationHelp.setResult(it, null) }
        // Closes whichever activity hosts the dialog, so the dialog never leaves an empty host
        // behind.
        activity?.finish()
    }
}
