/*
 * Lists the cloud storage containers whose enabled flag is set, keeping storage's order.
 */
package io.legado.app.ui.config

import io.legado.app.help.AppCloudStorage
import io.legado.app.lib.cloud.S3Container

internal fun TopBarManageActivity.enabledS3Containers(): List<S3Container> {
    return AppCloudStorage.listContainers().filter { container -> container.enabled }
}
