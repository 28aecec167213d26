/*
 * On process start, injects the app context, then installs the Rhino context factory.
 */
package io.legado.app

import android.app.Application
import com.script.rhino.RhinoContext
import splitties.init.injectAsAppCtx

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        injectAsAppCtx()
        RhinoContext.install()
    }
}
