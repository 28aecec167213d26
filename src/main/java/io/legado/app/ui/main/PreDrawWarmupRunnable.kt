/*
 * When run, flags the activity's liquid glass as ready before scheduling its warmup.
 */
package io.legado.app.ui.main

import android.view.View

internal class PreDrawWarmupRunnable(
    private val view: View,
    private val activity: MainActivity,
) : Runnable {
    override fun run() {
        activity.liquidGlassReady = true
        activity.scheduleLiquidGlassWarmup()
    }
}
