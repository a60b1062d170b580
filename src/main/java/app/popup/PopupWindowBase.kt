/*
 * Passes data from the game and the SDK to the hosted page's JavaScript, each time switching to
 * the activity's UI thread first, because the WebView must be driven from there.
 */
package app.popup

import org.json.JSONObject

/**
 * 商品页面的基类, 处理回传给H5的数据
 */
abstract class PopupWindowBase : WebViewPopup() {

    /**
     * 接收到的数据
     */
    override fun onReceiverData(dataJson: String) {
        context.runOnUiThread(ReceiverDataRunnable(this, dataJson))
    }

    /**
     * 接收截屏结果
     */
    override fun onScreenshot(screenshotJson: String) {
        context.runOnUiThread {
            // JSONObject.quote turns the JSON into one double-quoted, escaped string literal, so
            // {"a":1} reaches the page as "{\"a\":1}".
            webView.evaluateJavascript("javascript:screenshotsCallback(${JSONObject.quote(screenshotJson)})", null)
        }
    }

    /**
     * 是否在安全区
     */
    override fun onSecurityZone(isSecure: Boolean) {
        context.runOnUiThread {
            // The Boolean is written as a bare true or false literal.
            webView.evaluateJavascript("javascript:securityZoneCallback($isSecure)", null)
        }
    }
}
