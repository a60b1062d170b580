/*
 * Rewrites a raw JSON response before the base request consumes it. With code 200 and a
 * non-trivial data string, it decrypts that string and stores it back as a boolean, object, array
 * or unquoted string, then returns the new envelope text. Other codes, trivial data and any
 * exception return the original text. Subclasses supply only the base URL and path.
 */
package app.account.request

import android.text.TextUtils

import com.xqhy.cloudphone.base.network.AbsBaseRequest
import com.xqhy.cloudphone.util.EncryptUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * 自动解密接口
 */
abstract class DecryptingRequest : AbsBaseRequest() {

    private val mTag = "SDKCloudPhone"

    /**
     * Holds the last returned text after a successful decryption or on the trivial-data path; the
     * error-code and exception paths leave it unchanged.
     */
    var decryptResponseSource: String = ""
    private var SUCCESS_CODE = 200

    override fun decryptResponseSource(responseSource: String?): String {
        try {
            if (TextUtils.isEmpty(responseSource)) {
                return ""
            }
            val tempJson = JSONObject(responseSource)
            val code = tempJson.optInt("code")
            if (code != SUCCESS_CODE) {
                // 返回错误码，不进行对返回的数据做解密处理
                return responseSource!!
            }
            val data = tempJson.optString("data")
            // optString renders booleans and empty containers as these literals, and these skip
            // decryption.
            if (TextUtils.isEmpty(data) || data == "true" || data == "false" || data == "[]" || data == "{}") {
                decryptResponseSource = responseSource!!;
                return responseSource
            }
            var plainData = EncryptUtils.decrypt(data)
            if (plainData == "true" || plainData == "false") {
                tempJson.put("data", plainData.toBoolean())
            } else {
                if (plainData.startsWith("{")) {
                    tempJson.put("data", JSONObject(plainData))
                } else if (plainData.startsWith("[")) {
                    tempJson.put("data", JSONArray(plainData))
                } else {
                    // 去除服务器多余字符“""”
                    if (!TextUtils.isEmpty(plainData) && plainData.startsWith("\"") && plainData.endsWith(
                            "\""
                        )
                    ) {
                        // A decrypted value of "abc", including the quotes, is stored as abc.
                        plainData = plainData.substring(1, plainData.length - 1)
                    }
                    tempJson.put("data", plainData)
                }
            }

            decryptResponseSource = tempJson.toString();
            return decryptResponseSource
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return responseSource!!
    }
}
