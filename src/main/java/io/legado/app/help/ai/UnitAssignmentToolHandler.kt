/*
 * Handles one unit-assignment tool call. It parses resolutions, passing the requested unit ids to
 * the parser, and parses candidates from the arguments. It appends both to the caller's lists and
 * replies with a JSON acknowledgement.
 */
package io.legado.app.help.ai

import org.json.JSONObject

internal class UnitAssignmentToolHandler(
    private val requestedUnitIds: Set<String>,
    private val collectedResolutions: MutableList<AiReadAloudRoleService.UnitResolution>,
    private val collectedCandidates: MutableList<AiReadAloudRoleService.CharacterCandidate>
) {

    suspend operator fun invoke(arguments: JSONObject): String {
        val resolutions = AiReadAloudRoleService.parseUnitResolutions(arguments, requestedUnitIds)
        val candidates = AiReadAloudRoleService.parseCandidates(arguments)
        collectedResolutions.addAll(resolutions)
        collectedCandidates.addAll(candidates)
        return JSONObject().apply {
            put("ok", true)
            // The counts cover only this call, not totals across the calls collected so far.
            put("recorded", resolutions.size)
            put("newCharacters", candidates.size)
        }.toString()
    }
}
