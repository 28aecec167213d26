/*
 * Opens the service's read-aloud panel when asked from the floating window.
 */
package io.legado.app.service

internal class OnCreateFloatingPanel(
    private val receiver: BaseReadAloudService,
) {
  operator fun invoke() {
    receiver.openReadAloudPanelFromFloatingWindow()
  }
}
