package io.legado.app.help.config

import android.content.Context
import androidx.core.content.edit
import splitties.init.appCtx

/**
 * Settings that belong to this install only: they are kept out of backups and sync.
 */
object LocalConfig {

    private val localConfig get() = appCtx.getSharedPreferences("local", Context.MODE_PRIVATE)

    var privacyPolicyOk: Boolean
        get() = localConfig.getBoolean("privacyPolicyOk", false)
        set(value) = localConfig.edit { putBoolean("privacyPolicyOk", value) }

    /** The version whose what's-new dialogs were shown last. */
    var versionCode: Int
        get() = localConfig.getInt("versionCode", 0)
        set(value) = localConfig.edit { putInt("versionCode", value) }

    /** The password that encrypts backups; null until the user was asked, empty when he chose none. */
    var password: String?
        get() = localConfig.getString("password", null)
        set(value) = localConfig.edit { putString("password", value) }

    /** The server time of the cloud backup restored or made last; the start offers only newer ones. */
    var lastBackup: Long
        get() = localConfig.getLong("lastBackup", 0L)
        set(value) = localConfig.edit { putLong("lastBackup", value) }
}
