/*
 * Visibility helpers that skip redundant writes, and a switch tint keyed on the checked state.
 */
package io.legado.app.utils

import android.content.res.ColorStateList
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils as AndroidColorUtils

fun View.gone() {
    if (visibility != View.GONE) visibility = View.GONE
}

fun View.visible() {
    if (visibility != View.VISIBLE) visibility = View.VISIBLE
}

/**
 * Tints the thumb and track with [accentColor] when checked, and with a grey when not.
 */
fun SwitchCompat.applyTint(accentColor: Int) {
    // State sets are matched in order, and the empty set matches every state. It must therefore
    // stay last, as the unchecked fallback.
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    thumbTintList = ColorStateList(states, intArrayOf(accentColor, 0xFFECECEC.toInt()))
    // The checked track is the accent color with its alpha replaced by 0x66.
    trackTintList = ColorStateList(
        states,
        intArrayOf(
            AndroidColorUtils.setAlphaComponent(accentColor, 0x66),
            0x42000000
        )
    )
}
