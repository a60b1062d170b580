/*
 * Holds the server address the game sets; baseUrl returns it unchanged for building request and
 * page URLs.
 */
package com.xqhy.cloudphone.util

object CloudPhoneUrlConstant {

    object Urls {
        /** 服务器地址, 由游戏设置 */
        var serverUrl: String = ""

        fun baseUrl(): String = serverUrl
    }
}
