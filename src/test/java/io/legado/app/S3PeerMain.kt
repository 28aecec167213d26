package io.legado.app

import org.gaul.s3proxy.AuthenticationType
import org.gaul.s3proxy.S3Proxy
import org.jclouds.ContextBuilder
import org.jclouds.blobstore.BlobStoreContext
import org.jclouds.filesystem.FilesystemApiMetadata
import org.junit.Test
import java.io.File
import java.net.URI
import java.util.Properties

/**
 * The S3 peer for a manual try (README): s3proxy on 127.0.0.1 with a folder store, serving until
 * the run is stopped. Port, folder and bucket come from -Ds3peer.port, -Ds3peer.dir, -Ds3peer.bucket.
 */
class S3PeerMain {

    @Test
    fun serve() {
        val port = System.getProperty("s3peer.port", "9000")
        val dir = File(System.getProperty("s3peer.dir", "target/s3peer")).apply { mkdirs() }
        val bucket = System.getProperty("s3peer.bucket", "legado")
        val store = ContextBuilder.newBuilder(FilesystemApiMetadata())
            .overrides(Properties().apply { setProperty("jclouds.filesystem.basedir", dir.absolutePath) })
            .build(BlobStoreContext::class.java).blobStore
        store.createContainerInLocation(null, bucket)
        S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:$port"))
            .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, S3Peer.ACCESS_KEY, S3Peer.SECRET_KEY)
            .build().start()
        println("S3 peer: http://127.0.0.1:$port bucket $bucket, keys ${S3Peer.ACCESS_KEY} / ${S3Peer.SECRET_KEY}, store $dir")
        Thread.sleep(Long.MAX_VALUE)
    }
}
