/*
 * Returns the S3 containers to use; the companion object is the default loader and keeps only
 * containers marked enabled.
 */
package io.legado.app.ui.config

import io.legado.app.help.AppCloudStorage
import io.legado.app.lib.cloud.S3Container

interface EnabledContainersLoader {

    suspend operator fun invoke(): List<S3Container>

    companion object : EnabledContainersLoader {

        override suspend operator fun invoke(): List<S3Container> {
            return AppCloudStorage.listContainers().filter { it.enabled }
        }
    }
}
