/*
 * Lists the callbacks that a speaker group management screen uses. Some open and close its editor,
 * its speaker picker and its delete confirmation. Others change data: they save, toggle or delete
 * a group, add chosen voice options to a group, or remove a single speaker item.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.entities.ReadAloudSpeakerGroup
import io.legado.app.data.entities.ReadAloudSpeakerGroupItem
import io.legado.app.help.readaloud.speech.SpeechVoiceOption

internal interface SpeakerGroupManageActions {
    fun close()
    fun openNewGroupEditor()
    fun openGroupEditor(group: ReadAloudSpeakerGroup)
    fun closeGroupEditor()
    fun openSpeakerPicker(group: ReadAloudSpeakerGroup)
    fun closeSpeakerPicker()
    fun saveGroup(group: ReadAloudSpeakerGroup, name: String, enabled: Boolean)
    fun toggleGroup(group: ReadAloudSpeakerGroup)
    fun requestDeleteGroup(group: ReadAloudSpeakerGroup)
    fun closeDeleteGroup()
    fun deleteGroup(group: ReadAloudSpeakerGroup)
    fun addSpeakers(group: ReadAloudSpeakerGroup, options: List<SpeechVoiceOption>)
    fun deleteItem(item: ReadAloudSpeakerGroupItem)
}
