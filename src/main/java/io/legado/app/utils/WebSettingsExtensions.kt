/*
 * Turns WebView content darkening on or off: on Android 10 and later it tries the
 * algorithmic-darkening API first, and only when that call throws does it fall back to the older
 * force-dark settings.
 */
package io.legado.app.utils

import android.os.Build
import android.webkit.WebSettings
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

@Suppress("DEPRECATION")
fun WebSettings.setDarkeningAllowed(allow: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        try {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(this, allow)
            return
        } catch (e: Throwable) {
            e.printOnDebug()
        }
    }

    if (allow) {
        // When enabling, the strategy lets the page's own dark theme win over automatic darkening.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
            WebSettingsCompat.setForceDarkStrategy(
                this,
                WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING
            )
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(this, WebSettingsCompat.FORCE_DARK_ON)
        }
    } else {
        // Disabling only switches force-dark off and leaves any strategy set earlier.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(this, WebSettingsCompat.FORCE_DARK_OFF)
        }
    }
}
