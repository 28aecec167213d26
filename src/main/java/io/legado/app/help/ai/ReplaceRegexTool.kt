/*
 * Forwards replace-regex arguments to AiWorkspaceTool.replaceRegex, returning its result
 * unchanged.
 */
package io.legado.app.help.ai

import org.json.JSONObject

suspend fun replaceRegexTool(args: JSONObject): String {
    return AiWorkspaceTool.replaceRegex(args)
}
