/*
 * Runs HTTP requests with HttpURLConnection on a thread pool and posts each outcome to the main
 * looper. The returned bean carries the HTTP status as code, the status message as msg and the
 * body text as data. A thrown exception becomes code -1 with its text instead. enqueue picks
 * success or defeat from the code alone, so callers such as AbsBaseRequest inspect data
 * themselves. One shared instance is created lazily on the first getInstance call.
 */
package com.xqhy.cloudphone.base.network

import android.os.Handler
import android.os.Looper
import app.common.network.UploadCallbacks
import app.upload.ui.FileReadTask
import com.hy.trading.base.network.bean.ResponseBean
import com.urlhttp.Request
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * 在子线程发送请求, 在主线程回调: 2xx 为成功, 其余应答或异常为失败
 */
class HttpRequestHelper private constructor() {

    /**
     * A cached pool reuses an idle thread or starts a new one for each queued request, so requests
     * are not serialised.
     */
    private val executor = Executors.newCachedThreadPool()
    /**
     * Callbacks always land on the main thread, so callers may touch views in them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 成功时 data 为应答的正文
     */
    fun enqueue(request: Request, callback: UploadCallbacks.UploadCallback<ResponseBean>?) {
        executor.execute {
            val response = try {
                execute(request)
            } catch (e: Exception) {
                // -1 is outside 200..299, so an unreachable host or a malformed URL always ends in
                // onRequestDefeat.
                ResponseBean(-1, e.toString())
            }
            mainHandler.post {
                // A 404 or 500 reply is therefore a defeat, with its body still in data.
                if (response.code in 200..299) {
                    callback?.onRequestSuccess(response)
                } else {
                    callback?.onRequestDefeat(response)
                }
            }
        }
    }

    private fun execute(request: Request): ResponseBean {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method
            // Output is opened only for a request with a body; a request without one sends headers
            // only.
            request.body?.let { body ->
                connection.doOutput = true
                body.contentType?.let { connection.setRequestProperty("Content-Type", it) }
                connection.outputStream.use { it.write(body.bytes) }
            }
            val code = connection.responseCode
            // Statuses of 400 and above carry their body in errorStream, which can be null; null
            // reads as "".
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.use { String(it.readBytes()) } ?: ""
            return ResponseBean(code, connection.responseMessage, text)
        } finally {
            // Runs in finally, so the connection is released on both a return and a throw.
            connection.disconnect()
        }
    }

    /**
     * 上传文件的地址与回调
     */
    class UploadRequestInfo(
        val url: String,
        val callback: UploadCallbacks.UploadCallback<ResponseBean>?
    ) : FileReadTask.UploadCallback

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls still create only one
         * helper.
         */
        private val helper by lazy { HttpRequestHelper() }

        fun getInstance(): HttpRequestHelper = helper
    }
}
