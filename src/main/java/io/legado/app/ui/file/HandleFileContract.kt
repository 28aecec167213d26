package io.legado.app.ui.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import splitties.init.appCtx
import java.io.File

/**
 * Lets the user choose where a file goes and writes it there. The launch input fills a
 * [HandleFileParam]; [EXPORT] asks for a new document named like [FileData.name] and copies
 * [FileData.file] (a File, bytes or text) into it.
 */
class HandleFileContract : ActivityResultContract<HandleFileContract.HandleFileParam.() -> Unit, HandleFileContract.Result>() {

    private var fileData: FileData? = null

    override fun createIntent(context: Context, input: HandleFileParam.() -> Unit): Intent {
        val param = HandleFileParam().apply(input)
        fileData = param.fileData
        return Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(param.fileData?.type ?: "*/*")
            .putExtra(Intent.EXTRA_TITLE, param.fileData?.name)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Result {
        val uri = intent?.data?.takeIf { resultCode == Activity.RESULT_OK }
        val data = fileData
        if (uri != null && data != null) {
            appCtx.contentResolver.openOutputStream(uri)?.use { out ->
                when (val file = data.file) {
                    is File -> file.inputStream().use { it.copyTo(out) }
                    is ByteArray -> out.write(file)
                    else -> out.write(file.toString().toByteArray())
                }
            }
        }
        fileData = null
        return Result(uri)
    }

    class HandleFileParam {
        var mode: Int = EXPORT
        var showUploadUrl: Boolean = false
        var fileData: FileData? = null
    }

    data class FileData(val name: String, val file: Any, val type: String)

    data class Result(val uri: Uri?)

    companion object {
        const val EXPORT = 3
    }
}
