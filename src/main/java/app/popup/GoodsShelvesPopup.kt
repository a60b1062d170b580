/*
 * Shows the goods-shelves web page as a full-screen, focusable popup for portrait use. The
 * constructor sets the size, focus and a dismiss listener, then inflates the layout and registers
 * JsBridge on the web view. Each show loads UrlConfig.GAME_URL, forces portrait when
 * TradingSDKManager.requestedOrientation is set, displays the popup and sends a fixed JSON message
 * to the receiver callback. On dismissal the same flag decides whether the activity switches back
 * to sensor landscape.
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

/**
 *竖屏商品页面
 */
class GoodsShelvesPopup(context: Activity) : PopupWindowBase(), View.OnClickListener {

    private lateinit var activity: Activity
    /**
     * Same fixed message as the landscape popup, sent unchanged on each show.
     */
    private val msgJson =
        """{"h5sdkVer":"1.6.4","aesEncrypt":false,"content":{"msgNo": "rq10000","action":"openGoodsShelvesPop","type":"roleRetrieve"}}"""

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
            webView.loadUrl(UrlConfig.GAME_URL.value)
            // Only changes the orientation when the SDK manager's flag is set; otherwise the
            // activity keeps its current orientation.
            if (TradingSDKManager.requestedOrientation) {
                context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            showAtLocation(context.window.decorView, Gravity.CENTER, 0, 0)
            //回传
            TradingSDKManager.receiverDataCallback?.onHandleReceiverData(msgJson)
        }
    }

    private fun initPopup() {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Being focusable lets the popup receive key events, which is how the back key can dismiss
        // it.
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
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_goods_shelves, null)
        webView = contentView.findViewById(R.id.mWebView)
        webView.requestFocus()
        webView.isEnabled = true
        // The bridge name must match what the page calls. The bridge reads context and webView,
        // which are both set by this point.
        webView.addJavascriptInterface(JsBridge(), "TradingSDKMainPageJs")
    }
}
