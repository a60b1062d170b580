/*
 * A WebView with JavaScript and DOM storage turned on, which shows a loading dialog from the start
 * of each page load until that load finishes.
 */
package com.hy.trading.view.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import app.trading.web.widget.LoadingDialog

/**
 * 加载H5的WebView, 页面加载时显示加载框
 */
class CommonWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    /**
     * One dialog for each WebView, shown and dismissed again on every load.
     */
    private val loadingDialog = LoadingDialog(context)

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // 有 WebViewClient 时跳转留在本 WebView 内
        webViewClient = object : WebViewClient() {
            // Runs once for each main-frame load, so each navigation shows the dialog again.
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                loadingDialog.show()
            }

            // Dismisses the dialog even when the load failed, because onPageFinished still runs
            // for failed loads.
            override fun onPageFinished(view: WebView, url: String?) {
                loadingDialog.dismiss()
            }
        }
    }
}
