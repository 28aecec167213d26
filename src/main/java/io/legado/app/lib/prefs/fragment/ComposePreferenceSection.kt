/*
 * Groups preference rows under an optional title to form one panel.
 */
package io.legado.app.lib.prefs.fragment

import androidx.preference.Preference

internal data class ComposePreferenceSection(
    val title: CharSequence?,
    val rows: List<Preference>
)
