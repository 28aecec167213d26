/*
 * A dialog fragment that shows text in a monospace Compose field, optionally editable, and hands
 * the edited text back to its host. Its inputs travel in the arguments bundle, so the framework
 * can recreate it through the no-argument constructor. `onCreateView` reads the arguments once and
 * builds a `ComposeView` that holds the text in saveable state. Save looks up the `Callback` host
 * at click time, passes it the text and the request id, then dismisses. Cancel dismisses without
 * calling anything.
 */
package io.legado.app.ui.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.R
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.AppDialogSize
import io.legado.app.ui.widget.compose.ComposeDialogFragment
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.toMiuixPalette

/**
 * Shows [code] (a rule's JSON, a script) in a monospace editor. Unless [disableEdit], saving hands
 * the text and the [requestId] to the parent fragment's or activity's [Callback].
 */
class CodeDialog() : ComposeDialogFragment() {

    /**
     * Management size opens at 94% of the screen width, capped at 640dp.
     */
    override val dialogSize: AppDialogSize = AppDialogSize.Management

    /**
     * Values go into arguments rather than fields because the framework restores arguments, not
     * fields, when it recreates the fragment through the empty constructor.
     */
    constructor(code: String, disableEdit: Boolean = false, requestId: String? = null) : this() {
        arguments = Bundle().apply {
            putString("code", code)
            putBoolean("disableEdit", disableEdit)
            // The request id may be null. It is returned unchanged with the saved text.
            putString("requestId", requestId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A fragment created without arguments falls back to an empty bundle: editable, no request
        // id, and empty text.
        val args = arguments ?: Bundle()
        val disableEdit = args.getBoolean("disableEdit")
        val requestId = args.getString("requestId")
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the fragment's view lifecycle is destroyed, not on
            // window detach, so it follows the fragment's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LegadoComposeTheme {
                    val style = rememberAppDialogStyle()
                    // The palette is rebuilt on each recomposition rather than remembered. It only
                    // copies colours out of the remembered style.
                    val palette = style.toMiuixPalette()
                    // `rememberSaveable` keeps the edited text across rotation and recreation. The
                    // argument text only seeds it the first time.
                    var code by rememberSaveable { mutableStateOf(args.getString("code").orEmpty()) }
                    // The field grows between 160dp and 480dp and then scrolls its own content.
                    // When `disableEdit` is set, the field is read-only and can still be selected.
                    AppDialogFrame(
                        title = stringResource(R.string.edit_content),
                        content = {
                            OutlinedTextField(
                                value = code,
                                onValueChange = { code = it },
                                readOnly = disableEdit,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 160.dp, max = 480.dp)
                                    .verticalScroll(rememberScrollState()),
                                textStyle = TextStyle(
                                    color = style.primaryText,
                                    fontFamily = FontFamily.Monospace,
                                    fontSize = 13.sp
                                ),
                                shape = RoundedCornerShape(style.actionRadius),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedContainerColor = style.fieldSurface,
                                    unfocusedContainerColor = style.fieldSurface,
                                    focusedBorderColor = style.accent.copy(alpha = 0.55f),
                                    unfocusedBorderColor = style.stroke,
                                    cursorColor = style.accent,
                                )
                            )
                        },
                        scrollable = false,
                        actions = {
                            LegadoMiuixActionButton(
                                text = stringResource(R.string.cancel),
                                palette = palette,
                                onClick = { dismissAllowingStateLoss() },
                                cornerRadius = style.actionRadius,
                            )
                            if (!disableEdit) {
                                // The callback runs before dismissing. When neither the parent
                                // fragment nor the activity implements `Callback`, the text is
                                // dropped and the dialog still closes. `dismissAllowingStateLoss`
                                // avoids the exception that dismissing after state is saved would
                                // throw.
                                LegadoMiuixActionButton(
                                    text = stringResource(R.string.action_save),
                                    palette = palette,
                                    onClick = {
                                        callback?.onCodeSave(code, requestId)
                                        dismissAllowingStateLoss()
                                    },
                                    primary = true,
                                    cornerRadius = style.actionRadius,
                                )
                            }
                        }
                    )
                }
            }
        }
    }

    /** The parent fragment, else the activity, when it takes the saved code. */
    private val callback: Callback?
        get() = parentFragment as? Callback ?: activity as? Callback

    /**
     * A parent fragment implementing this takes precedence over the activity.
     */
    interface Callback {
        /**
         * `code` is the whole field text. `requestId` is whatever was passed to the constructor,
         * possibly null.
         */
        fun onCodeSave(code: String, requestId: String?)
    }
}
