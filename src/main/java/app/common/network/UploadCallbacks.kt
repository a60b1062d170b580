/*
 * Defines the success-or-defeat result callback that requests and uploads report through.
 */
package app.common.network

object UploadCallbacks {

    /**
     * 请求结果回调
     */
    abstract class UploadCallback<T> {
        abstract fun onRequestSuccess(data: T?)

        abstract fun onRequestDefeat(data: T)
    }
}
