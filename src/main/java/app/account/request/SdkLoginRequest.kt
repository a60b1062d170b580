/*
 * Targets the SDK login path, under pb like OutGameLoginRequest, with responses decrypted by
 * DecryptingRequest.
 */
package app.account.request

import com.xqhy.cloudphone.util.CloudPhoneUrlConstant

/**
 * SDK 登录接口
 */
class SdkLoginRequest : DecryptingRequest() {

    override fun setBaseUrl(): String {
        return CloudPhoneUrlConstant.Urls.baseUrl()
    }

    override fun setUrl(): String {
        return "/account/pb/api/sdk/user/S1000/sdkLogin";
    }
}
