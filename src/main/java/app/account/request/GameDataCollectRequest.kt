/*
 * Targets the game data collect path on the shared base URL; responses go through
 * DecryptingRequest's decryption.
 */
package app.account.request

import com.xqhy.cloudphone.util.CloudPhoneUrlConstant

/**
 * 数据收集接口
 */
class GameDataCollectRequest : DecryptingRequest() {

    override fun setBaseUrl(): String {
        return CloudPhoneUrlConstant.Urls.baseUrl()
    }

    override fun setUrl(): String {
        return "/account/df/api/sdk/user/S1000/gameData/collect";
    }
}
