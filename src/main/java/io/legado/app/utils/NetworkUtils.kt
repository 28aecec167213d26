/*
 * Checks internet reachability through the system ConnectivityManager of the app context.
 */
package io.legado.app.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import splitties.init.appCtx

object NetworkUtils {

    /** True when the active network reaches the internet. */
    fun isAvailable(): Boolean {
        val manager = appCtx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // When there is no active network, or it has no capabilities, the result is false rather
        // than an exception.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
