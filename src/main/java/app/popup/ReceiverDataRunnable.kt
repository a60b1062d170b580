/*
 * A Runnable that passes dataJson, escaped, to the page's receiverDataCallback through the host's
 * WebView.
 */
package app.popup

class ReceiverDataRunnable(val host: PopupWindowBase, val dataJson: String) : Runnable {

    override fun run() {
        host.webView.evaluateJavascript("javascript:receiverDataCallback('${escapeJsString(dataJson)}')", null)
    }
}
