/*
 * Holds the game's three callbacks and the orientation switch that the SDK pages read; each
 * callback stays null until the game sets it.
 */
package com.hy.trading

/**
 * 游戏传入的回调与设置
 */
object TradingSDKManager {
    /**
     * Receives the data that pages send to the game, including the notice sent when the icon opens
     * the goods shelves.
     */
    var receiverDataCallback: ReceiverDataCallback? = null
    var backToSelectServerCallback: BackToSelectServerCallback? = null
    var backToSelectRoleCallback: BackToSelectRoleCallback? = null

    /**
     * 打开SDK页面时切到竖屏, 关闭后恢复横屏
     */
    var requestedOrientation: Boolean = false

    interface ReceiverDataCallback {
        fun onHandleReceiverData(dataJson: String)
    }

    interface BackToSelectServerCallback {
        fun selectGameServer(orderInfo: String)
    }

    interface BackToSelectRoleCallback {
        fun selectGameRole(orderInfo: String)
    }
}
