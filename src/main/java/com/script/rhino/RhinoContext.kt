package com.script.rhino

import com.script.SimpleBindings
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextFactory
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.Wrapper
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * The Rhino context of this app: it carries the coroutine context of the caller, so a script
 * runs under the caller's job.
 */
class RhinoContext(factory: ContextFactory) : Context(factory) {

    var coroutineContext: CoroutineContext? = null

    companion object {

        /** Makes every Context.enter() give a RhinoContext; called once at start. */
        fun install() {
            if (!ContextFactory.hasExplicitGlobal()) {
                ContextFactory.initGlobal(object : ContextFactory() {
                    override fun makeContext(): Context = RhinoContext(this).apply {
                        optimizationLevel = -1
                        languageVersion = VERSION_ES6
                        instructionObserverThreshold = 10000
                    }

                    // a script whose caller's job was cancelled (or timed out) stops here
                    override fun observeInstructionCount(cx: Context, instructionCount: Int) {
                        (cx as? RhinoContext)?.coroutineContext?.ensureActive()
                    }
                })
            }
        }

        /**
         * Runs [block] with this thread's context carrying [context] (the caller's job), so a
         * script that [block] runs through [eval] stops when that job is cancelled or times out.
         */
        fun <T> withCoroutineContext(context: CoroutineContext, block: () -> T): T {
            install()
            val cx = enter() as RhinoContext
            val previous = cx.coroutineContext
            cx.coroutineContext = context.minusKey(ContinuationInterceptor)
            try {
                return block()
            } finally {
                cx.coroutineContext = previous
                exit()
            }
        }

        /**
         * Runs [libs] then [js] in a new scope holding [bindings]; a Java object comes back
         * unwrapped, undefined as null.
         */
        fun eval(js: String, bindings: SimpleBindings, vararg libs: String?): Any? {
            install()
            val cx = enter()
            try {
                val scope = cx.initStandardObjects()
                bindings.forEach { (name, value) ->
                    ScriptableObject.putProperty(scope, name, javaToJS(value, scope))
                }
                libs.filterNot { it.isNullOrBlank() }.forEach { cx.evaluateString(scope, it, "jsLib", 1, null) }
                return when (val result = cx.evaluateString(scope, js, "js", 1, null)) {
                    is Wrapper -> result.unwrap()
                    is Undefined -> null
                    else -> result
                }
            } finally {
                exit()
            }
        }
    }
}
