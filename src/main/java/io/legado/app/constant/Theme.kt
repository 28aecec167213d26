/*
 * Picks Dark when AppConfig's night theme setting is on, else Light.
 */
package io.legado.app.constant

import io.legado.app.help.config.AppConfig

enum class Theme {
    Dark, Light;

    companion object {
        fun getTheme() = if (AppConfig.isNightTheme) Dark else Light
    }
}
