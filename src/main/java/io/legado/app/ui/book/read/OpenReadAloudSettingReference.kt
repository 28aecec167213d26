package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and descriptor ()V must match openReadAloudSetting's signature exactly.
 */
internal class OpenReadAloudSettingReference(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        ReadAloudPlayerPanel::class.java,
        "openReadAloudSetting",
        "openReadAloudSetting()V",
        0
    ),
    Function0<Unit> {
    override fun invoke() {
        (receiver as ReadAloudPlayerPanel).openReadAloudSetting()
    }
}
