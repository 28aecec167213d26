/*
 * Reads a captcha image URL and optional source details from the launching intent and shows them
 * in a verification code dialog, finishing at once when the URL extra is absent.
 */
package io.legado.app.ui.association

import android.os.Bundle
import io.legado.app.base.BaseActivity
import io.legado.app.databinding.ActivityTranslucenceBinding
import io.legado.app.utils.showDialogFragment
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity

/**
 * Translucent activity hosting the verification code dialog.
 */
class VerificationCodeActivity : BaseActivity<ActivityTranslucenceBinding>() {

    override val binding: ActivityTranslucenceBinding
            by viewBindingActivity()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val imageUrl = intent.getStringExtra("imageUrl") ?: run {
            // No imageUrl → can't show a captcha. Bail quietly.
            finish()
            // Returning after finish keeps the dialog from being shown with no image.
            return
        }
        // Origin and name may be null and are passed to the dialog unchanged.
        val sourceOrigin = intent.getStringExtra("sourceOrigin")
        val sourceName = intent.getStringExtra("sourceName")
        // A missing sourceType extra defaults to 0.
        val sourceType = intent.getIntExtra("sourceType", 0)
        showDialogFragment(
            VerificationCodeDialog(
                imageUrl = imageUrl,
                sourceOrigin = sourceOrigin,
                sourceName = sourceName,
                sourceType = sourceType
            )
        )
    }
}
