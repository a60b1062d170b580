/*
 * Reads a whole file into a byte array on a background thread, then uploads the bytes on the main
 * thread as an image/jpeg PUT body. The callback passed in must be an
 * HttpRequestHelper.UploadRequestInfo, which supplies the target URL and the network callback that
 * the request is enqueued with. An empty or failed read only logs errorMessage and sends nothing,
 * and a null callback skips the upload entirely.
 */
package app.upload.ui

import android.os.AsyncTask
import android.util.Log

import com.urlhttp.Request
import com.urlhttp.RequestBody
import com.xqhy.cloudphone.base.network.HttpRequestHelper

import java.io.File
import java.io.FileInputStream

/**
 * 读取文件
 */
open class FileReadTask(var callback: UploadCallback?) :
    AsyncTask<File, Int, ByteArray?>() {

    /**
     * Public so callers can replace the message logged when the read yields nothing.
     */
    var errorMessage: String = "读取文件出错！"

    interface UploadCallback {
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: File): ByteArray? {
        try {
            val file = params[0]
            val byteArray = ByteArray(file.length().toInt())
            FileInputStream(file).use { fis -> fis.read(byteArray) }
            return byteArray
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Null here tells onPostExecute that the read failed.
        return null
    }

    override fun onCancelled() {
        super.onCancelled()
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
    }

    override fun onPostExecute(byteArray: ByteArray?) {
        super.onPostExecute(byteArray)
        if (callback != null) {
            if (byteArray == null || byteArray.isEmpty()) {
                Log.e("SDKCloudPhone", errorMessage)
                return
            }
            // 图片上传
            val uploadInfo = callback as HttpRequestHelper.UploadRequestInfo
            val imageRequestBody =
                RequestBody.Builder()
                    .contentType("image/jpeg")
                    .addParameter(byteArray).build()
            val requestObj = Request.Builder()
                .url(uploadInfo.url)
                .removeHeader("device")
                .put(imageRequestBody).build()
            HttpRequestHelper.getInstance()
                .enqueue(requestObj, uploadInfo.callback)
        }
    }
}
