// Stand-in for the Aliyun OSS Android SDK (client, credentials, put request and result, callbacks,
// errors, log switch), which is not served. The client "uploads" by copying the file into the
// folder its endpoint names (a file: URL) and answers with the stored object's name.
package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import java.net.URI
import java.util.UUID

class StsCredentials(val accessKeyId: String?, val accessKeySecret: String?, val securityToken: String?)

class ClientConfiguration {
    var connectionTimeout = 0
    var socketTimeout = 0
    var maxConcurrentRequest = 0
    var maxErrorRetry = 0
}

class PutObjectRequest(val bucketName: String, val objectKey: String, val uploadFilePath: String?) {
    private var progress: ((PutObjectRequest, Long, Long) -> Unit)? = null

    fun setProgressCallback(callback: (PutObjectRequest, Long, Long) -> Unit) {
        progress = callback
    }

    fun reportProgress(current: Long, total: Long) = progress?.invoke(this, current, total)
}

class PutObjectResult(val eTag: String, val requestId: String)

class ClientException(message: String) : Exception(message)

class ServiceException(val errorCode: String, val requestId: String, val hostId: String, val rawMessage: String) :
    Exception(rawMessage)

interface OssCompletedCallback<T1, T2> {
    fun onSuccess(request: T1?, result: T2)

    /** One of the two is null: a client-side failure or the service's answer. */
    fun onFailure(request: T1?, clientException: ClientException?, serviceException: ServiceException?)
}

object OssLog {
    var enabled = false

    fun enable() {
        enabled = true
    }
}

class OssClient(context: Context, private val endpoint: String, private val credentials: StsCredentials) {
    /** Stores the request's file as [PutObjectRequest.objectKey] in the endpoint's folder, on another thread. */
    fun asyncPutObject(request: PutObjectRequest, callback: OssCompletedCallback<PutObjectRequest, PutObjectResult>): Thread =
        Thread {
            val source = request.uploadFilePath?.let { File(it) }
            val folder = runCatching { File(URI(endpoint)) }.getOrNull()
            when {
                source == null || !source.isFile -> callback.onFailure(request, ClientException("no file ${request.uploadFilePath}"), null)
                folder == null || credentials.securityToken.isNullOrEmpty() ->
                    callback.onFailure(request, null, ServiceException("AccessDenied", UUID.randomUUID().toString(), endpoint, "bad endpoint or token"))
                else -> {
                    folder.mkdirs()
                    source.copyTo(File(folder, request.objectKey), overwrite = true)
                    request.reportProgress(source.length(), source.length())
                    if (OssLog.enabled) Log.d("OssClient", "stored ${request.objectKey} in $folder")
                    callback.onSuccess(request, PutObjectResult(source.length().toString(16), UUID.randomUUID().toString()))
                }
            }
        }.apply { start() }
}
