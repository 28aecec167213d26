/*
 * Gson TypeToken subclass that captures S3Container as its generic type.
 */
package io.legado.app.ui.config

import com.google.gson.reflect.TypeToken
import io.legado.app.lib.cloud.S3Container

internal class ParseImportedContainersS3 : TypeToken<S3Container>()
