/*
 * Shows a form-sized dialog where the user edits one text value tied to a key, then hands the
 * result back to a host. The secondary constructor packs the title, key, current value and comment
 * into the fragment arguments. onCreateView reads them back into a Compose tree and keeps the
 * edited text in remembered state. On OK it passes the key and text to the Callback found on the
 * parent fragment or, failing that, the activity. Cancel only closes the dialog.
 */
package io.legado.app.ui.widget.dialog

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.legado.app.R
import io.legado.app.base.BaseViewModel
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.AppDialogSize
import io.legado.app.ui.widget.compose.ComposeDialogFragment
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.toMiuixPalette

/**
 * The system recreates a fragment through its no-argument constructor, so every input travels in
 * the arguments Bundle rather than in fields.
 */
class VariableDialog() : ComposeDialogFragment() {

    override val dialogSize: AppDialogSize = AppDialogSize.Form

    /**
     * A null variable is stored as null and read back later as empty text, so the field then
     * starts blank.
     */
    constructor(title: String, key: String, variable: String?, comment: String) : this() {
        arguments = Bundle().apply {
            putString("title", title)
            putString("key", key)
            putString("variable", variable)
            putString("comment", comment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A dialog built through the no-argument constructor without a Bundle has nothing to show.
        // It dismisses itself, but onCreateView must still return a non-null View, so an empty
        // plain View is returned.
        val argument = arguments
        if (argument == null) {
            dismiss()
            return View(requireContext())
        }
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, which ties
            // the Compose state to the fragment's view rather than to the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LegadoComposeTheme {
                    val variableKey = argument.getString("key").orEmpty()
                    val title = argument.getString("title").orEmpty()
                    val comment = argument.getString("comment").orEmpty()
                    // remember keeps the typed text across recompositions. When the view is
                    // recreated, the field starts again from the argument value, not from the last
                    // edit.
                    var variable by remember {
                        mutableStateOf(argument.getString("variable").orEmpty())
                    }
                    val dialogStyle = rememberAppDialogStyle()
                    val palette = dialogStyle.toMiuixPalette()

                    // OK sends the key with the current text, even when that text is empty, and
                    // then closes the dialog. dismissAllowingStateLoss avoids an exception if the
                    // click arrives after the host's state was saved. If no host implements
                    // Callback, nothing is delivered, but the dialog still closes.
                    AppDialogFrame(
                        title = title,
                        actions = {
                            LegadoMiuixActionButton(
                                text = stringResource(R.string.cancel),
                                palette = palette,
                                onClick = { dismiss() },
                                cornerRadius = dialogStyle.actionRadius,
                            )
                            LegadoMiuixActionButton(
                                text = stringResource(R.string.ok),
                                palette = palette,
                                onClick = {
                                    callback?.setVariable(variableKey, variable)
                                    dismissAllowingStateLoss()
                                },
                                primary = true,
                                cornerRadius = dialogStyle.actionRadius,
                            )
                        }
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The hint text and its 10dp gap appear only for a non-blank comment,
                            // so a comment of only spaces shows nothing.
                            if (comment.isNotBlank()) {
                                Text(
                                    text = comment,
                                    color = dialogStyle.secondaryText,
                                )
                                Spacer(Modifier.height(10.dp))
                            }
                            // Both border colours are transparent, so the field is marked out only
                            // by its fill colour and rounded shape.
                            OutlinedTextField(
                                value = variable,
                                onValueChange = { variable = it },
                                modifier = Modifier.fillMaxWidth(),
                                textStyle = LocalTextStyle.current.copy(
                                    color = dialogStyle.primaryText,
                                    fontFamily = dialogStyle.bodyFontFamily,
                                ),
                                shape = RoundedCornerShape(dialogStyle.actionRadius),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = dialogStyle.primaryText,
                                    unfocusedTextColor = dialogStyle.primaryText,
                                    focusedContainerColor = dialogStyle.fieldSurface,
                                    unfocusedContainerColor = dialogStyle.fieldSurface,
                                    cursorColor = dialogStyle.accent,
                                    focusedBorderColor = Color.Transparent,
                                    unfocusedBorderColor = Color.Transparent,
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The host is looked up again on each access, never cached. A parent fragment that implements
     * Callback wins over the activity, and the result is null when neither does.
     */
    val callback: Callback? get() {
        return parentFragment as? Callback
            ?: activity as? Callback
    }

    interface Callback {
        /**
         * Receives the key passed in at construction and the final edited text.
         */
        fun setVariable(key: String, variable: String)
    }

    class ViewModel(application: Application) : BaseViewModel(application)
}
