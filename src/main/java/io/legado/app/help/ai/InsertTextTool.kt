/*
 * Forwards insert-text arguments to AiWorkspaceTool.insertText, returning its result unchanged.
 */
package io.legado.app.help.ai

import org.json.JSONObject

suspend fun insertTextTool(args: JSONObject): String {
    return AiWorkspaceTool.insertText(args)
}
