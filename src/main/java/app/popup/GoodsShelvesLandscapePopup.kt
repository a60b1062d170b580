/*
 * Shows the goods-shelves web page for landscape hosts as a centred, wrap-sized popup with a
 * transparent background, over a full-screen mask view placed in the activity's decor view. The
 * constructor sets the size and the dismiss listener, then builds the web view with its JsBridge,
 * the mask and an InputPopWindow; show() depends on all of these. Each show adds the mask, loads
 * UrlConfig.GAME_URL, displays the popup and sends a fixed JSON message to TradingSDKManager's
 * receiver callback. Dismissing the popup removes the mask. The page toggles whether the mask
 * takes taps, and opens native text input, through bridge calls that reach the overrides here.
 */
package app.popup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import app.popup.config.UrlConfig
import app.trading.web.widget.InputPopWindow
import com.hy.trading.R
import com.hy.trading.TradingSDKManager
import org.json.JSONObject

/**
 *横屏商品页面
 */
class GoodsShelvesLandscapePopup(context: Activity) : PopupWindowBase(), View.OnClickListener {

    private lateinit var activity: Activity
    private lateinit var webRootLayout: FrameLayout
    /**
     * Fixed raw JSON string, passed unchanged to the receiver callback on every show.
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
            // Reset on each show, so a clickable state the page left behind before the last
            // dismiss does not carry over.
            maskView.isClickable = false
            (context.window.decorView as ViewGroup).addView(maskView)
            webView.loadUrl(UrlConfig.GAME_URL.value)
            showAtLocation(context.window.decorView, Gravity.CENTER, 0, 0)
            //回传
            TradingSDKManager.receiverDataCallback?.onHandleReceiverData(msgJson)
        }
    }

    private fun initPopup() {
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.setOnDismissListener {
            //将遮罩View移除
            val root = context.window.decorView as ViewGroup
            root.removeView(maskView)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    //布局插入
    private fun setupContent() {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_goods_shelves_landscape, null)
        webView = contentView.findViewById(R.id.mWebView)
        webView.requestFocus()
        webView.isEnabled = true
        webView.addJavascriptInterface(JsBridge(), "TradingSDKMainPageJs")
        webRootLayout = contentView.findViewById(R.id.webRootLayout)
        //开启背景圆角
        webRootLayout.clipToOutline = true
        maskView = View(activity)
        maskView.setBackgroundColor(ContextCompat.getColor(context, R.color.trading_transparent))
        maskView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        //初始时不可点击
        maskView.isClickable = false
        inputPopWindow = InputPopWindow(context)
        // Input results go back to the page's inputCompleteCallback, with both values quoted as JS
        // string literals. For example, tag name and text hi become
        // inputCompleteCallback("name","hi").
        inputPopWindow.inputCallback = object : InputPopWindow.InputCallback {
            override fun onInputComplete(tag: String, contentStr: String) {
                // Moves to the UI thread because WebView calls must run there.
                context.runOnUiThread {
                    //参数按JS字符串转义后传入
                    webView.evaluateJavascript(
                        "javascript:inputCompleteCallback(${JSONObject.quote(tag)},${JSONObject.quote(contentStr)})",
                        null
                    )
                }
            }
        }
    }

    private lateinit var inputPopWindow: InputPopWindow

    /**
     * 显示输入框
     */
    override fun showInputWindow(content: String?, tag: String) {
        // Reached from the page's showInputView bridge call, already on the UI thread. The same
        // InputPopWindow instance is reused each time.
        inputPopWindow.show(content, tag)
    }

    /**
     * 可点击遮罩
     */
    override fun showMaskView() {
        // Once clickable, the full-screen mask consumes taps that would otherwise reach the game
        // views behind the popup.
        maskView.isClickable = true
    }

    /**
     * 取消可点击遮罩
     */
    override fun hideMaskView() {
        maskView.isClickable = false
    }

    private lateinit var maskView: View
}
