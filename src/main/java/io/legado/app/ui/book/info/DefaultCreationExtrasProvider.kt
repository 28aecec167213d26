package io.legado.app.ui.book.info

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * The activity's default extras are only read when no producer value is available.
 */
class DefaultCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // Falls back to the activity's defaults when there is no producer or it yields nothing
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
