package io.legado.app.help.character

/** A character's age lives in its attributes as a "年龄：…" line. */
object BookCharacterProfileMeta {

    private val ageLine = Regex("""(?m)^年龄[：:].*$\n?""")

    /** The attributes with their age line set to [age] (or removed when [age] is blank), trimmed. */
    fun mergeAgeIntoAttributes(age: String, attributes: String): String {
        val rest = attributes.replace(ageLine, "").trim()
        return if (age.isBlank()) rest else listOf("年龄：${age.trim()}", rest).filter { it.isNotEmpty() }.joinToString("\n")
    }

    fun ageOf(attributes: String): String =
        ageLine.find(attributes)?.value?.substringAfter('：')?.substringAfter(':')?.trim().orEmpty()
}
