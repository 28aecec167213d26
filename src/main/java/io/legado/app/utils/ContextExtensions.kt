package io.legado.app.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import java.io.File

fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Context.getPrefString(key: String, defValue: String? = null): String? =
    PreferenceManager.getDefaultSharedPreferences(this).getString(key, defValue)

fun Context.putPrefString(key: String, value: String?) =
    PreferenceManager.getDefaultSharedPreferences(this).edit { putString(key, value) }

fun Context.putPrefBoolean(key: String, value: Boolean = false) =
    PreferenceManager.getDefaultSharedPreferences(this).edit { putBoolean(key, value) }

fun Fragment.putPrefBoolean(key: String, value: Boolean = false) =
    requireContext().putPrefBoolean(key, value)

fun Context.sendToClip(text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    toastOnUi(io.legado.app.R.string.copy_complete)
}

/**
 * Opens the system share sheet for [text] under [title].
 */
fun Context.share(text: String, title: String = getString(io.legado.app.R.string.share)) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, text)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Shares [file] with the type [type] through the app's file provider.
 */
fun Context.share(file: File, type: String = "text/*") {
    val uri = FileProvider.getUriForFile(this, "$packageName.fileProvider", file)
    val intent = Intent(Intent.ACTION_SEND).apply {
        this.type = type
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(
        Intent.createChooser(intent, getString(io.legado.app.R.string.share))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

fun AppCompatActivity.showDialogFragment(dialogFragment: DialogFragment) {
    dialogFragment.show(supportFragmentManager, dialogFragment::class.simpleName)
}

fun Fragment.showDialogFragment(dialogFragment: DialogFragment) {
    dialogFragment.show(childFragmentManager, dialogFragment::class.simpleName)
}
