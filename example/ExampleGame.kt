// The example: a game's part and no more. ExampleGameActivity sets the SDK up and shows the floating
// icon; ExampleGameTest starts it under Robolectric, taps the icon and prints what the game received.
// Run it with: mvn test -Dtest=ExampleGameTest
package example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import app.common.util.AppInfo
import app.common.util.GameAppConfig
import app.popup.BackToIconPopup
import com.hy.trading.R
import com.hy.trading.TradingSDKManager
import com.xqhy.cloudphone.util.CloudPhoneUrlConstant
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * Sets the SDK's globals before anything is shown: app id and key, game info, orientation, version
 * name, server address and the three game callbacks.
 */
class ExampleGameActivity : Activity() {

    /**
     * Assigned only inside the posted block below, so reading it before the main looper runs
     * throws.
     */
    lateinit var backToIconPopup: BackToIconPopup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GameAppConfig.appId = "10001"
        GameAppConfig.appKey = "0123456789abcdef"
        GameAppConfig.gameInfoJson = """{"serverId":"1","roleId":"1001"}"""
        // false makes the icon open the portrait goods shelves page.
        GameAppConfig.appParamData = GameAppConfig.AppParamData(isLandscape = false)
        AppInfo.appVersionName = "1.0.0"
        // Without the extra, every page URL has no server; ExampleGameTest passes StandInServer's
        // baseUrl here.
        CloudPhoneUrlConstant.Urls.serverUrl = intent.getStringExtra("serverUrl") ?: ""
        // true turns the activity to portrait while an SDK page is open, and back to sensor
        // landscape when it closes.
        TradingSDKManager.requestedOrientation = true
        TradingSDKManager.receiverDataCallback = object : TradingSDKManager.ReceiverDataCallback {
            override fun onHandleReceiverData(dataJson: String) = println("game received data: $dataJson")
        }
        TradingSDKManager.backToSelectServerCallback = object : TradingSDKManager.BackToSelectServerCallback {
            override fun selectGameServer(orderInfo: String) = println("game asked to select a server: $orderInfo")
        }
        TradingSDKManager.backToSelectRoleCallback = object : TradingSDKManager.BackToSelectRoleCallback {
            override fun selectGameRole(orderInfo: String) = println("game asked to select a role: $orderInfo")
        }
        // Posted, so the icon is made and shown only after onCreate returns, when the main looper
        // runs the task.
        window.decorView.post {
            backToIconPopup = BackToIconPopup(this)
            backToIconPopup.show()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class ExampleGameTest {

    @Test
    fun tapTheIcon() {
        val server = StandInServer("0123456789abcdef")
        val intent = Intent().putExtra("serverUrl", server.baseUrl)
        val activity = Robolectric.buildActivity(ExampleGameActivity::class.java, intent).setup().get()
        // Runs the task posted in onCreate, so backToIconPopup exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping opens the goods shelves page and sends the game data through
        // receiverDataCallback, which prints it.
        activity.backToIconPopup.contentView.findViewById<View>(R.id.backToIconImg).performClick()
        // The page is the newest PopupWindow, and its content view is the WebView.
        val page = shadowOf(activity.application).latestPopupWindow.contentView as WebView
        println("page opened: " + shadowOf(page).lastLoadedUrl)
        server.stop()
    }
}
