/*
 * Forwards list-files arguments to AiWorkspaceTool.listFiles, returning its result unchanged.
 */
package io.legado.app.help.ai

import org.json.JSONObject

suspend fun listFilesTool(args: JSONObject): String {
    return AiWorkspaceTool.listFiles(args)
}
