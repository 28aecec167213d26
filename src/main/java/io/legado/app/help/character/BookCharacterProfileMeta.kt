package io.legado.app.help.character

/** The profile lines kept in a character's attributes text, one "名称：值" a line. */
object BookCharacterProfileMeta {

    private const val AGE = "年龄："

    /** The attributes with the age as their first line (replacing an earlier one); a blank age drops it. */
    fun mergeAgeIntoAttributes(age: String, attributes: String): String {
        val lines = attributes.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith(AGE) }
        val ageLine = age.trim().takeIf { it.isNotEmpty() }?.let { listOf(AGE + it) }.orEmpty()
        return (ageLine + lines).joinToString("\n")
    }

    /** The age line's value of the attributes, empty when none. */
    fun ageOf(attributes: String): String =
        attributes.lines().map { it.trim() }.firstOrNull { it.startsWith(AGE) }?.removePrefix(AGE).orEmpty()

    /** The attributes without the age line. */
    fun attributesWithoutAge(attributes: String): String =
        attributes.lines().filter { !it.trim().startsWith(AGE) }.joinToString("\n").trim()
}
