/*
 * Base for JSON POST requests: subclasses supply the base URL and the path, sendRequest serialises
 * the params, and HttpRequestHelper sends them. The reply body goes through decryptResponseSource
 * and is parsed as JSON. Success needs two checks in a row: HttpRequestHelper accepts only a 2xx
 * status, and then the body's own code must equal 200. Every other outcome reaches the caller's
 * onRequestDefeat.
 */
package com.xqhy.cloudphone.base.network

import app.common.network.UploadCallbacks
import com.hy.trading.base.network.bean.ResponseBean
import com.urlhttp.Request
import com.urlhttp.RequestBody
import org.json.JSONObject

/**
 * 请求基类: 参数以 json POST 到 setBaseUrl() + setUrl()
 */
abstract class AbsBaseRequest {

    /**
     * Compared with the code inside the JSON body, not with the HTTP status.
     */
    private val successCode = 200

    abstract fun setBaseUrl(): String

    abstract fun setUrl(): String

    /**
     * 应答正文的处理, 默认原样返回
     */
    open fun decryptResponseSource(responseSource: String?): String = responseSource ?: ""

    /**
     * 发送请求, 应答的 code 为 200 时回调成功, 否则回调失败
     */
    fun sendRequest(params: Map<String, Any?>, callback: UploadCallbacks.UploadCallback<ResponseBean>) {
        // JSONObject(params) makes one JSON object from the map, so {userId=u1, minutes=30} is
        // sent as {"userId":"u1","minutes":30}.
        val body = RequestBody.Builder()
            .contentType("application/json; charset=utf-8")
            .addParameter(JSONObject(params).toString().toByteArray())
            .build()
        // The two parts are joined as plain strings, so one of them must supply the slash between
        // them, as in baseUrl plus "/account/unknown".
        val request = Request.Builder().url(setBaseUrl() + setUrl()).post(body).build()
        HttpRequestHelper.getInstance().enqueue(request, object : UploadCallbacks.UploadCallback<ResponseBean>() {
            override fun onRequestSuccess(data: ResponseBean?) {
                // A body that is not JSON, or that fails to decrypt, becomes code -1 with the
                // exception text and the raw body, and so goes to onRequestDefeat.
                val bean = try {
                    val json = JSONObject(decryptResponseSource(data?.data as String?))
                    // optInt gives 0 when code is missing, which is also a defeat.
                    ResponseBean(json.optInt("code"), json.optString("msg"), json.opt("data"))
                } catch (e: Exception) {
                    ResponseBean(-1, e.toString(), data?.data)
                }
                if (bean.code == successCode) {
                    callback.onRequestSuccess(bean)
                } else {
                    callback.onRequestDefeat(bean)
                }
            }

            // Non-2xx statuses and transport failures pass straight through, with the HTTP code
            // and the raw body not decrypted.
            override fun onRequestDefeat(data: ResponseBean) {
                callback.onRequestDefeat(data)
            }
        })
    }
}
