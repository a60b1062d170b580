/*
 * Builds the SDK page URLs from the server address and app id, read again on every access.
 */
package app.popup.config

import app.common.util.GameAppConfig
import com.xqhy.cloudphone.util.CloudPhoneUrlConstant

/**
 * H5页面地址, 均已带有 ? 参数
 */
enum class UrlConfig(private val path: String) {
    /** 商品页面 */
    GAME_URL("/h5/goodsShelves/index.html"),

    /** SDK H5页面 */
    SDK_H5_URL("/h5/sdk/index.html");

    val value: String
        get() = "${CloudPhoneUrlConstant.Urls.baseUrl()}$path?appId=${GameAppConfig.appId}"
}
