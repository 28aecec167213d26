package io.legado.app

import io.legado.app.help.config.LocalConfig

/** The launcher's checks passed, as by a user who has used the app: privacy consent given, this version's notes seen, no password. */
fun passStartChecks() {
    LocalConfig.privacyPolicyOk = true
    LocalConfig.versionCode = BuildConfig.VERSION_CODE
    LocalConfig.password = ""
}
