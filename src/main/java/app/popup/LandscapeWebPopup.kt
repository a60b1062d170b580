/*
 * Shows a web page in a centered popup over the activity and passes native results to it by
 * calling named JavaScript callbacks in the page. Construction sets the popup's size and
 * background, inflates the layout, and builds a full-screen mask view and an input window. show()
 * adds the mask to the activity's decor view, loads the page and displays the popup, and dismissal
 * removes the mask again. Every callback runs on the UI thread, and string arguments go through
 * escapeJsString so they stay inside single-quoted literals.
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

class LandscapeWebPopup(context: Activity) : WebViewPopup(), View.OnClickListener {

    private val activity = context

    private lateinit var maskView: View
    private lateinit var inputPopWindow: InputPopWindow

    private lateinit var webRootLayout: FrameLayout

    /**
     * The inherited context must be set first, because initContent inflates the layout and builds
     * the mask and input window from it.
     */
    init {
        this.context = context
        initPopup()
        initContent()
    }

    private fun initPopup() {
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Undoes the addView in show(), so the mask stays in the decor view only while the popup
        // is showing.
        setOnDismissListener {
            context.window.decorView.apply {
                this as ViewGroup
                removeView(maskView)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    /**
     * WebView calls must run on the UI thread, so the call is posted there. For example, a
     * dataJson of {"a":'b'} becomes receiverDataCallback('{"a":\'b\'}').
     */
    override fun onReceiverData(dataJson: String) {
        context.runOnUiThread {
            webView.evaluateJavascript(
                "javascript:receiverDataCallback('${escapeJsString(dataJson)}')",
                null
            )
        }
    }

    override fun onScreenshot(screenshotJson: String) {
        context.runOnUiThread {
            webView.evaluateJavascript(
                "javascript:screenshotsCallback('${escapeJsString(screenshotJson)}')",
                null
            )
        }
    }

    /**
     * A Boolean is inserted as the bare literal true or false, so it needs no quoting or escaping.
     */
    override fun onSecurityZone(isSecure: Boolean) {
        context.runOnUiThread {
            webView.evaluateJavascript(
                "javascript:securityZoneCallback($isSecure)",
                null
            )
        }
    }

    override fun show() {
        // The guard keeps a second call from adding the mask twice or reloading the page while the
        // popup is up.
        if (!isShowing) {
            // The mask starts non-clickable, so touches pass to the activity until showMaskView is
            // called.
            maskView.isClickable = false
            context.window.decorView.apply {
                this as ViewGroup
                addView(maskView)
            }
            // The configured URL must already contain a query string, because the timestamp is
            // joined with & rather than ?. The current time makes each load a distinct URL.
            webView.loadUrl("${UrlConfig.SDK_H5_URL.value}&timestamp=${System.currentTimeMillis()}")
            showAtLocation(context.window.decorView, Gravity.CENTER, 0, 0)
        }
    }

    private fun initContent() {
        contentView =
            LayoutInflater.from(context).inflate(R.layout.pop_window_sdkh5_landscape, null)
        webView = contentView.findViewById(R.id.mWebView)
        webView.requestFocus()
        webView.isEnabled = true
        // Exposes a JsBridge instance to page scripts under the global name TradingSDKMainPageJs.
        webView.addJavascriptInterface(
            JsBridge(),
            "TradingSDKMainPageJs"
        )
        webRootLayout = contentView.findViewById(R.id.webRootLayout)
        // Children are drawn only inside the outline of the root layout's background.
        webRootLayout.clipToOutline = true
        // A full-screen view placed in the decor view under the popup; its clickable flag decides
        // whether it takes touches meant for the activity content.
        maskView = View(activity).apply {
            setBackgroundColor(
                ContextCompat.getColor(this@LandscapeWebPopup.context, R.color.trading_transparent)
            )
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            isClickable = false
        }

        inputPopWindow = InputPopWindow(context)
        // The tag given to showInputWindow comes back with the entered text, so the page can tell
        // which request the text answers. Both values are escaped.
        inputPopWindow.inputCallback = object : InputPopWindow.InputCallback {
            override fun onInputComplete(tag: String, contentStr: String) {
                context.runOnUiThread {
                    webView.evaluateJavascript(
                        "javascript:inputCompleteCallback('${escapeJsString(tag)}','${escapeJsString(contentStr)}')",
                        null
                    )
                }
            }
        }
    }

    /**
     * A clickable mask consumes touches and blocks the activity content under the popup.
     * hideMaskView reverses this.
     */
    override fun showMaskView() {
        maskView.isClickable = true
    }

    override fun hideMaskView() {
        maskView.isClickable = false
    }

    override fun showInputWindow(content: String?, tag: String) {
        inputPopWindow.show(content, tag)
    }
}

/** Escapes [value] so it can be placed inside a single-quoted JavaScript string literal. */
internal fun escapeJsString(value: String): String =
    value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
