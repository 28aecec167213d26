// Stand-in for the LiveEventBus library (com.jeremyliao:live-event-bus-x, not served here): keyed
// events delivered on the main thread to observers whose lifecycle is at least STARTED.
package com.jeremyliao.liveeventbus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

object LiveEventBus {

    private val channels = HashMap<String, Observable<*>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> get(key: String): Observable<T> = channels.getOrPut(key) { Observable<T>() } as Observable<T>

    class Observable<T> internal constructor() {
        private val data = MutableLiveData<T>()
        private var version = 0

        /** From the main thread the value is delivered at once, from others on the main thread. */
        fun post(value: T) {
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                version++
                data.value = value
            } else {
                android.os.Handler(android.os.Looper.getMainLooper()).post { post(value) }
            }
        }

        /** Only events posted after this call reach [observer] (no sticky replay). */
        fun observe(owner: LifecycleOwner, observer: Observer<T>) {
            val since = version
            var seen = since
            data.observe(owner) { value ->
                if (version > seen) {
                    seen = version
                    observer.onChanged(value)
                }
            }
        }
    }
}
