package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTipPackageManager
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound one-argument reference to applyEntry. Each call casts the receiver back to
 * AdvancedTipManageActivity.
 */
private class ApplyEntryReference(receiver: Any) : FunctionReferenceImpl(1, receiver, AdvancedTipManageActivity::class.java, "applyEntry", "applyEntry(Lio/legado/app/help/config/AdvancedTipPackageManager\$Entry;)V", 0), (AdvancedTipPackageManager.Entry) -> Unit {
    override fun invoke(p0: AdvancedTipPackageManager.Entry) = (this.receiver as AdvancedTipManageActivity).applyEntry(p0)
}
