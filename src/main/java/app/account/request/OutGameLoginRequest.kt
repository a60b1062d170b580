/*
 * Targets the out-of-game login path, under pb rather than df, with responses decrypted by
 * DecryptingRequest.
 */
package app.account.request

import com.xqhy.cloudphone.util.CloudPhoneUrlConstant

/**
 * 登录过程中的接口
 */
class OutGameLoginRequest : DecryptingRequest() {

    override fun setBaseUrl(): String {
        return CloudPhoneUrlConstant.Urls.baseUrl()
    }

    override fun setUrl(): String {
        return "/account/pb/api/sdk/user/S1000/outGameLogin";
    }
}
