package io.legado.app.help.ai

/**
 * What the model is to keep in mind for one request (for the reader's assistant: the book and the
 * chapter being read); sent ahead of the conversation as a system message.
 */
data class AiMemoryContext(val text: String)
