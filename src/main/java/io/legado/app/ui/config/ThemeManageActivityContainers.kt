/*
 * Returns the cloud storage containers from AppCloudStorage whose enabled flag is set.
 */
package io.legado.app.ui.config

import io.legado.app.help.AppCloudStorage
import io.legado.app.lib.cloud.S3Container

internal fun ThemeManageActivity.enabledContainers(): List<S3Container> {
    return AppCloudStorage.listContainers().filter { it.enabled }
}
