/*
 * Marks a process step as either a thinking step or a tool step.
 */
package io.legado.app.ui.main.ai.compose

enum class AiProcessStepType {
    Thinking,
    Tool,
}
