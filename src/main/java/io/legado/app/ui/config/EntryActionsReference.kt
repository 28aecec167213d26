package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTipPackageManager
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound one-argument reference to entryActions. The signature string must match that method's
 * descriptor, from Entry to List.
 */
private class EntryActionsReference(receiver: Any) : FunctionReferenceImpl(1, receiver, AdvancedTipManageActivity::class.java, "entryActions", "entryActions(Lio/legado/app/help/config/AdvancedTipPackageManager\$Entry;)Ljava/util/List;", 0), (AdvancedTipPackageManager.Entry) -> List<AppManagementMenuAction> {
    override fun invoke(p0: AdvancedTipPackageManager.Entry): List<AppManagementMenuAction> =
        (this.receiver as AdvancedTipManageActivity).entryActions(p0)
}
