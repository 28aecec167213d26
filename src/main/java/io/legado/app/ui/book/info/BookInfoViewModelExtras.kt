/*
 * Supplies ViewModel creation extras. It uses the given producer when one is set and otherwise
 * falls back to the activity's default extras.
 */
package io.legado.app.ui.book.info

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class BookInfoViewModelExtras(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
