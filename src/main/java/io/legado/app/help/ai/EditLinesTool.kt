/*
 * Forwards edit-lines arguments to AiWorkspaceTool.editLines, returning its result unchanged.
 */
package io.legado.app.help.ai

import org.json.JSONObject

suspend fun editLinesTool(args: JSONObject): String {
    return AiWorkspaceTool.editLines(args)
}
