/*
 * Lists the cloud storage containers and keeps only those whose enabled flag is set.
 */
package io.legado.app.ui.config

import io.legado.app.help.AppCloudStorage
import io.legado.app.lib.cloud.S3Container

internal class ContainerSelectorLoader {
    fun load(): List<S3Container> {
        return AppCloudStorage.listContainers().filter { it.enabled }
    }
}
