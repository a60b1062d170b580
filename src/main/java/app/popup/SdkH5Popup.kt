/*
 * Hosts the SDK's H5 page in a full-screen, focusable popup and passes native results into it.
 * Each show loads UrlConfig.SDK_H5_URL with a timestamp appended. Under
 * TradingSDKManager.requestedOrientation it forces portrait, and the dismiss listener reverts to
 * sensor landscape. Game data, screenshot results and the secure-window check arrive through the
 * overrides. Each is posted to the UI thread and delivered by calling a named JavaScript function
 * on the page.
 */
package app.popup

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.popup.config.UrlConfig
import com.hy.trading.R
import com.hy.trading.TradingSDKManager
import org.json.JSONObject

/**
 *SDK H5页面
 */
class SdkH5Popup(context: Activity) : WebViewPopup(), View.OnClickListener {

    private lateinit var activity: Activity

    init {
        this.context = context
        activity = context
        initPopup()
        setupContent()
    }

    /**
     * 显示主界面
     */
    override fun show() {
        if (!isShowing) {
            //添加时间戳
            webView.loadUrl(UrlConfig.SDK_H5_URL.value + "&timestamp=" + System.currentTimeMillis())
            if (TradingSDKManager.requestedOrientation) {
                context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            showAtLocation(context.window.decorView, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * 接收到的数据
     */
    override fun onReceiverData(dataJson: String) {
        // May be called from any thread, so the JS call is posted to the UI thread.
        // JSONObject.quote wraps the JSON text as one JS string literal, so the page receives a
        // string to parse rather than an object.
        context.runOnUiThread {
            //参数按JS字符串转义后传入
            webView.evaluateJavascript("javascript:receiverDataCallback(${JSONObject.quote(dataJson)})", null)
        }
    }

    /**
     * 接收截屏结果
     */
    override fun onScreenshot(screenshotJson: String) {
        // Reached from screenshotSave on a background coroutine. Here portrait is requested
        // without checking TradingSDKManager.requestedOrientation, unlike in show.
        context.runOnUiThread {
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            webView.evaluateJavascript("javascript:screenshotsCallback(${JSONObject.quote(screenshotJson)})", null)
        }
    }

    /**
     * 是否在安全区
     */
    override fun onSecurityZone(isSecure: Boolean) {
        context.runOnUiThread {
            // The Boolean is concatenated as the literal true or false, for example
            // securityZoneCallback(true).
            webView.evaluateJavascript("javascript:securityZoneCallback(" + isSecure + ")", null)
        }
    }

    private fun initPopup() {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.isFocusable = true
        // Restores landscape on every dismiss, by closePopup or by the back key
        setOnDismissListener {
            if (TradingSDKManager.requestedOrientation) {
                context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    //布局插入
    private fun setupContent() {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_sdkh5, null)
        webView = contentView.findViewById(R.id.mWebView)
        webView.requestFocus()
        webView.isEnabled = true
        webView.addJavascriptInterface(JsBridge(), "TradingSDKMainPageJs")
    }
}
