package io.legado.app.utils.viewbindingdelegate

import android.view.LayoutInflater
import androidx.activity.ComponentActivity
import androidx.viewbinding.ViewBinding

/**
 * The activity's binding, inflated on first use through the binding class's static
 * `inflate(LayoutInflater)`; its root becomes the content view.
 */
inline fun <reified VB : ViewBinding> ComponentActivity.viewBindingActivity(): Lazy<VB> = lazy(LazyThreadSafetyMode.NONE) {
    val inflate = VB::class.java.getMethod("inflate", LayoutInflater::class.java)
    val binding = inflate.invoke(null, layoutInflater) as VB
    setContentView(binding.root)
    binding
}
