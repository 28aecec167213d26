package io.legado.app

import io.legado.app.lib.cloud.S3Container
import org.gaul.s3proxy.AuthenticationType
import org.gaul.s3proxy.S3Proxy
import org.jclouds.ContextBuilder
import org.jclouds.blobstore.BlobStore
import org.jclouds.blobstore.BlobStoreContext
import org.jclouds.blobstore.TransientApiMetadata
import java.net.URI

/**
 * The S3 peer of the tests: s3proxy on a free localhost port over a transient (in-memory) store,
 * started once per test class loader. [container] makes a bucket and the container settings that
 * point the app at it.
 */
object S3Peer {

    const val ACCESS_KEY = "test-access"
    const val SECRET_KEY = "test-secret"

    val blobStore: BlobStore = ContextBuilder.newBuilder(TransientApiMetadata())
        .build(BlobStoreContext::class.java).blobStore

    private val proxy: S3Proxy = S3Proxy.builder()
        .blobStore(blobStore)
        .endpoint(URI.create("http://127.0.0.1:0"))
        .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY)
        .build()
        .apply {
            start()
            while (state != "STARTED") Thread.sleep(10)
        }

    val endpoint get() = "http://127.0.0.1:${proxy.port}"

    fun container(bucket: String, secretKey: String = SECRET_KEY): S3Container {
        blobStore.createContainerInLocation(null, bucket)
        return S3Container(
            id = bucket, name = bucket, endpoint = endpoint, bucket = bucket,
            accessKey = ACCESS_KEY, secretKey = secretKey
        )
    }
}
