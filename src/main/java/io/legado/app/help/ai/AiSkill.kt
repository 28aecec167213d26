package io.legado.app.help.ai

/** A skill: a SKILL.md text ([name] from its front matter) that the chat puts into its context when enabled. */
data class AiSkill(val name: String = "", val content: String = "", val enabled: Boolean = true) {
    companion object {
        /** The skill of a SKILL.md: its name is the front matter's "name:", else [fallback]. */
        fun parse(markdown: String, fallback: String): AiSkill {
            val name = Regex("""(?m)^name:\s*(.+)$""").find(markdown.substringBefore("\n---", ""))
                ?.groupValues?.get(1)?.trim()?.trim('"')
            return AiSkill(name?.takeIf { it.isNotEmpty() } ?: fallback, markdown.trim())
        }
    }
}
