/*
 * Sends a file to signedUrl by handing the URL and callback to a new FileReadTask, so set both
 * fields before calling upload.
 */
package app.upload

import app.common.network.UploadCallbacks
import app.upload.ui.FileReadTask
import com.hy.trading.base.network.bean.ResponseBean
import com.xqhy.cloudphone.base.network.HttpRequestHelper
import java.io.File

/**
 * 把文件 PUT 到签名地址
 */
class FileUploader {
    var signedUrl: String = ""
    var callback: UploadCallbacks.UploadCallback<ResponseBean>? = null

    fun upload(file: File) {
        // Each call builds a new task with the field values of that moment.
        FileReadTask(HttpRequestHelper.UploadRequestInfo(signedUrl, callback)).execute(file)
    }
}
