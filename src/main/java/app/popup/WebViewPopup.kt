/*
 * Base for popups that host a CommonWebView and expose native functions to its page through the
 * JsBridge inner class. Subclasses must set context and webView before the bridge is used, since
 * its methods read both lateinit fields. Bridge methods run on the WebView's JavaScript thread.
 * Those that touch views or close the popup post to context.runOnUiThread, while the getters
 * return values directly. Results going back to the page pass through the abstract onReceiverData,
 * onScreenshot and onSecurityZone, and the mask and input hooks do nothing until a subclass
 * overrides them.
 */
package app.popup

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface

import com.hy.trading.TradingSDKManager
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.view.widget.CommonWebView

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import app.common.network.UploadCallbacks
import app.common.util.AppInfo
import app.common.util.CommonUtils
import app.common.util.GameAppConfig
import app.upload.FileUploader

/**
 * 加载webView的Popup, 处理H5回调
 */
abstract class WebViewPopup : BasePopup() {
    /**
     * 最外层的容器Activity
     */
    lateinit var context: Activity

    /**
     * 加载的H5主界面
     */
    lateinit var webView: CommonWebView

    /**
     * 日志tag
     */
    private val logTag = "TradingSDKViewManager"

    /**
     * 提供给H5调用的JS接口
     */
    inner class JsBridge {
        /**
         * 结果回调返回游戏, 参数:json字符串
         */
        @JavascriptInterface
        fun sendDataToGame(dataJson: String, isClosePopup: Boolean) {
            // When requested, the popup is closed first, and only then does the game receive the
            // data.
            context.runOnUiThread {
                if (isClosePopup) {
                    closePopup()
                }
                TradingSDKManager.receiverDataCallback?.onHandleReceiverData(dataJson)
            }
        }

        /**
         * H5关闭SDK
         */
        @JavascriptInterface
        fun closeView() {
            context.runOnUiThread {
                closePopup()
            }
        }


        /**
         * 返回选择服务器界面
         */
        @JavascriptInterface
        fun backToSelectServer(orderInfo: String) {
            // Closes first, then hands orderInfo to the game's server-selection callback. Nothing
            // is forwarded if that callback is null.
            context.runOnUiThread {
                closePopup()
                TradingSDKManager.backToSelectServerCallback?.selectGameServer(orderInfo)
            }
        }

        /**
         * 返回选择角色界面
         */
        @JavascriptInterface
        fun backToSelectRole(orderInfo: String) {
            context.runOnUiThread {
                closePopup()
                TradingSDKManager.backToSelectRoleCallback?.selectGameRole(orderInfo)
            }
        }

        //-----------------------------------------------------------------------------h5页面使用到的相关方法和业务
        /**
         * 设备信息
         */
        @JavascriptInterface
        fun getDeviceInfo(): String? {
            return AppInfo.getDeviceInfo(context)
        }

        /**
         * 游戏基本数据
         */
        @JavascriptInterface
        fun getGameInfoJson(): String? {
            // A null gameInfoJson becomes an empty string, so Log.d and the page both get a
            // non-null value.
            var gameInfo = GameAppConfig.gameInfoJson
            if (gameInfo == null) {
                gameInfo = ""
            }
            Log.d(logTag, gameInfo)
            return gameInfo
        }

        /**
         * 拉起浏览器跳转支付页面
         */
        @JavascriptInterface
        fun gotoBrowser(payUrl: String) {
            // Hands the URL to whichever activity handles ACTION_VIEW for it.
            val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(payUrl))
            context.startActivity(viewIntent)
        }

        //启动协程获取屏幕截屏函数
        @JavascriptInterface
        fun screenshots() {
            // Returns at once. screenshotSave switches to Main only to draw, writes the file on
            // the default dispatcher, and the path reaches the page later through onScreenshot.
            GlobalScope.launch { screenshotSave(this@JsBridge) }
        }

        //是否在安全区
        @JavascriptInterface
        fun checkSecurityZone() {
            // Runs on a coroutine; the result reaches the page later through onSecurityZone.
            GlobalScope.launch { securityZoneCheck() }
        }

        /**
         * 判断当前是否为模拟器
         */
        @JavascriptInterface
        fun isEmulator(): Boolean {
            return CommonUtils.isEmulator()
        }

        /**
         * 系统分享的内容
         */
        @JavascriptInterface
        fun phoneShare(text: String) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setType("text/plain")
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            // The chooser lets the user pick the target app; the string argument is its title.
            context.startActivity(Intent.createChooser(shareIntent, "分享到"))
        }

        /**
         * 主动上传文件到阿里云
         */
        @JavascriptInterface
        fun putFileToAliYun(filePathStr: String, signedUrlStr: String) {
            try {
                Log.d(logTag, "filePathStr=$filePathStr")
                val imageFile = File(filePathStr)
                // canonicalPath resolves dot segments and links, so a path like cache/../x fails
                // the prefix test. The added separator stops a sibling directory such as cache2
                // from matching.
                if (TextUtils.isEmpty(filePathStr) || TextUtils.isEmpty(signedUrlStr)
                    || !imageFile.canonicalPath.startsWith(context.cacheDir.canonicalPath + File.separator)
                ) {
                    //参数为空或文件不在缓存目录(截屏所在处)时返回失败, 回调在UI线程执行
                    context.runOnUiThread { webView.evaluateJavascript("javascript:getUploadStatus(false)", null) }
                    return
                }
                val fileUploader = FileUploader()
                fileUploader.signedUrl = signedUrlStr
                // Success and failure both report to the page's getUploadStatus, as true or false.
                fileUploader.callback = object : UploadCallbacks.UploadCallback<ResponseBean>() {
                    override fun onRequestDefeat(data: ResponseBean) {
                        webView.evaluateJavascript("javascript:getUploadStatus(false)", null)
                    }

                    override fun onRequestSuccess(data: ResponseBean?) {
                        webView.evaluateJavascript("javascript:getUploadStatus(true)", null)
                    }
                }
                fileUploader.upload(imageFile)
            } catch (e: Exception) {
                context.runOnUiThread { webView.evaluateJavascript("javascript:getUploadStatus(false)", null) }
                e.printStackTrace()
            }
        }

        /**
         * 获取版本号
         */
        @JavascriptInterface
        fun getVersionName(): String {
            val json = JSONObject()
            // The SDK version is a fixed literal here, while the app version comes from AppInfo.
            json.put("sdkVersionName", "1.7.0")
            json.put("appVersionName", AppInfo.appVersionName)
            return json.toString()
        }

        /**
         * 获取游戏 AppID  AppKey
         */
        @JavascriptInterface
        fun getGameAppID(): String {
            val json = JSONObject()
            json.put("appId", GameAppConfig.appId)
            json.put("appKey", GameAppConfig.appKey)
            return json.toString()
        }

        /**
         * 获取手机状态栏高度(单位px)
         */
        @JavascriptInterface
        fun getPhoneStatusBarHeight(): Int {
            return try {
                // Looks up the platform dimension by name. An identifier of 0 makes
                // getDimensionPixelSize throw, which leads to the 25 dp fallback.
                val resourceid = context.resources.getIdentifier("status_bar_height", "dimen", "android")
                context.resources.getDimensionPixelSize(resourceid)
            } catch (e: Exception) {
                e.printStackTrace()
                CommonUtils.dpToPx(25f)
            }
        }

        /**
         * 展示遮罩
         */
        @JavascriptInterface
        fun startMaskView() {
            // The hook runs on the UI thread; the base implementation is empty.
            context.runOnUiThread {
                showMaskView()
            }
        }

        /**
         * 隐藏遮罩
         */
        @JavascriptInterface
        fun clearMaskView() {
            context.runOnUiThread {
                hideMaskView()
            }
        }

        /**
         * 展示输入框
         */
        @JavascriptInterface
        fun showInputView(content: String?, tag: String) {
            // content may be null and is passed unchanged to showInputWindow.
            context.runOnUiThread {
                showInputWindow(content, tag)
            }
        }

    }

    /**
     * 展示遮罩
     */
    open fun showMaskView() {

    }

    /**
     * 隐藏遮罩
     */
    open fun hideMaskView() {

    }

    /**
     * 展示输入框
     */
    open fun showInputWindow(content: String?, tag: String) {

    }

    /**
     * 把游戏窗口截屏保存为JPEG文件, 文件路径回传H5
     */
    suspend fun screenshotSave(jsBridge: JsBridge) {
        // Drawing must happen on the main thread. The bitmap takes the decor view's current size,
        // and createBitmap throws if either side is zero, for example before layout.
        val bitmap = withContext(Dispatchers.Main) {
            val decorView = context.window.decorView
            Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888).also {
                decorView.draw(Canvas(it))
            }
        }
        // The millisecond timestamp in the name keeps repeated screenshots from overwriting each
        // other. The file sits in the cache directory, the only place putFileToAliYun accepts.
        val file = File(context.cacheDir, "screenshot_${System.currentTimeMillis()}.jpg")
        // JPEG at quality 90; use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The page receives JSON of the form {"filePath":"<cache dir>/screenshot_<millis>.jpg"}.
        onScreenshot(JSONObject().put("filePath", file.absolutePath).toString())
    }

    /**
     * 游戏窗口设置了 FLAG_SECURE 时截屏为空白, 即在安全区
     */
    fun securityZoneCheck() {
        // Masks the window flags with FLAG_SECURE. Any nonzero result means the flag is set and is
        // reported as true.
        onSecurityZone(context.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }

    /**
     * 关闭popup页面
     */
    open fun closePopup() {
        // The guard makes a second close request do nothing, for example closeView arriving after
        // sendDataToGame with isClosePopup true.
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * 处理接收到的数据
     */
    abstract fun onReceiverData(dataJson: String)

    /**
     * 截屏回调
     */
    abstract fun onScreenshot(screenshotJson: String)

    /**
     * 安全区回调
     */
    abstract fun onSecurityZone(isSecure: Boolean)
}
