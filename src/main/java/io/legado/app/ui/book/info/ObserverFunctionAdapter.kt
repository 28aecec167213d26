/*
 * Adapts a plain function into a LiveData Observer, passing each changed value straight to that
 * function.
 */
package io.legado.app.ui.book.info

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    /**
     * Equality and hash code depend only on the wrapped function, so two adapters around equal
     * functions count as the same observer.
     */
    override fun equals(other: Any?): Boolean {
        var result = false
        if (other is Observer<*> && other is FunctionAdapter) {
            result = getFunctionDelegate() == other.getFunctionDelegate()
        }
        return result
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Any?) {
        function(value)
    }
}
