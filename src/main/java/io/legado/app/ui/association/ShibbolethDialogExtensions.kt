package io.legado.app.ui.association

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.legado.app.R
import io.legado.app.help.DirectLinkUpload
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.ShibbolethCodec
import io.legado.app.utils.sendToClip
import io.legado.app.utils.toastOnUi

/**
 * Encodes [url] and [type] into a shibboleth, with the lifetime taken from
 * [DirectLinkUpload.expiryDate], and shows it in a dialog that copies it to
 * the clipboard on confirm.
 */
fun AppCompatActivity.showShibbolethDialog(url: String, type: String) {
    // A null link means the failure toast was already shown, so no dialog opens.
    val link = createShibboleth(url, type) ?: return
    showComposeTextInputDialog(
        title = getString(R.string.shibboleth),
        hint = getString(R.string.shibboleth),
        defaultValue = link,
        readOnly = true,
        actionLabel = getString(R.string.copy_text),
        onConfirm = {
            sendToClip(link)
        }
    )
}

/**
 * Same flow as the activity version. requireContext in onConfirm throws if the fragment is
 * detached when the user confirms.
 */
fun Fragment.showShibbolethDialog(url: String, type: String) {
    val link = createShibboleth(url, type) ?: return
    requireContext().showComposeTextInputDialog(
        title = getString(R.string.shibboleth),
        hint = getString(R.string.shibboleth),
        defaultValue = link,
        readOnly = true,
        actionLabel = getString(R.string.copy_text),
        onConfirm = {
            requireContext().sendToClip(link)
        }
    )
}

/**
 * Returns the encoded shibboleth, or null after showing a toast when
 * encoding fails.
 */
private fun AppCompatActivity.createShibboleth(url: String, type: String): String? {
    // Every encode failure shows the same HTTPS-only toast, whatever its cause, and yields null so
    // callers stop.
    return ShibbolethCodec.encode(url, type, expiryDate = DirectLinkUpload.expiryDate)
        .onFailure { toastOnUi(R.string.shibboleth_https_only) }
        .getOrNull()
}

private fun Fragment.createShibboleth(url: String, type: String): String? {
    return ShibbolethCodec.encode(url, type, expiryDate = DirectLinkUpload.expiryDate)
        .onFailure { toastOnUi(R.string.shibboleth_https_only) }
        .getOrNull()
}
