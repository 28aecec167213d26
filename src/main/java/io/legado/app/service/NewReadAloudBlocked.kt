/*
 * Marks read-aloud start blocked at a page and position, passing the role result's error, or its
 * message when the error is blank.
 */
package io.legado.app.service

import io.legado.app.help.ai.AiReadAloudRoleService

internal class NewReadAloudBlocked(
    private val service: BaseReadAloudService,
    private val roleResult: AiReadAloudRoleService.EnsureResult,
    private val pageIndex: Int,
    private val startPos: Int,
) {
  operator fun invoke() {
    service.markReadAloudStartBlocked(
        pageIndex,
        startPos,
        roleResult.error.ifBlank { roleResult.message },
    )
  }
}
