/*
 * Exercises the SDK popups inside a Robolectric activity: the floating icon, the four WebView
 * pages and their JsBridge calls, the input window, the loading dialog and the centred dialog.
 * setUp points every URL at a local address and turns orientation switching on. It also records
 * each game callback into received, so the tests can assert on what the game would see. Popup
 * state and page scripts are read through Robolectric shadows: the latest PopupWindow, the
 * WebView's last loaded URL and its last evaluated script. Work that finishes later is awaited
 * with idleUntil or by idling the main looper.
 */
package app.popup

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.common.util.AppInfo
import app.common.util.GameAppConfig
import app.idleUntil
import app.popup.config.UrlConfig
import app.trading.web.widget.InputPopWindow
import app.upload.ui.CenteredDialogFactory
import com.hy.trading.R
import com.hy.trading.TradingSDKManager
import com.xqhy.cloudphone.util.CloudPhoneUrlConstant
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class PopupJobsTest {

    private lateinit var activity: Activity
    /**
     * Entries are tagged data:, server: or role:, so one list keeps the order across all three
     * callbacks.
     */
    private val received = mutableListOf<String>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Pages load only into Robolectric's WebView shadow, which records the URL, so nothing
        // needs to answer at this address.
        CloudPhoneUrlConstant.Urls.serverUrl = "http://127.0.0.1:9"
        GameAppConfig.appId = "10001"
        // Needed for the portrait and sensor-landscape assertions below.
        TradingSDKManager.requestedOrientation = true
        // Each callback appends to received instead of printing, so the tests can compare exact
        // sequences.
        TradingSDKManager.receiverDataCallback = object : TradingSDKManager.ReceiverDataCallback {
            override fun onHandleReceiverData(dataJson: String) { received += "data:$dataJson" }
        }
        TradingSDKManager.backToSelectServerCallback = object : TradingSDKManager.BackToSelectServerCallback {
            override fun selectGameServer(orderInfo: String) { received += "server:$orderInfo" }
        }
        TradingSDKManager.backToSelectRoleCallback = object : TradingSDKManager.BackToSelectRoleCallback {
            override fun selectGameRole(orderInfo: String) { received += "role:$orderInfo" }
        }
    }

    /**
     * Clears the two globals that some tests set, so a landscape flag or game info does not carry
     * into later tests.
     */
    @After
    fun tearDown() {
        GameAppConfig.appParamData = null
        GameAppConfig.gameInfoJson = null
    }

    private fun latestPopup() = shadowOf(activity.application).latestPopupWindow

    /**
     * The last script the popup's WebView evaluated, or null when it has evaluated none.
     */
    private fun WebViewPopup.lastJs() = shadowOf(webView).lastEvaluatedJavascript

    /**
     * One popup of each page type, in the order the expected scripts in
     * gameDataReachesEachPageEscaped follow.
     */
    private fun allPopups() =
        listOf<WebViewPopup>(GoodsShelvesPopup(activity), GoodsShelvesLandscapePopup(activity), SdkH5Popup(activity), LandscapeWebPopup(activity))

    /**
     * A tap on the icon opens the portrait shelves page, tells the game and turns the activity to
     * portrait. Closing through the bridge or the back key restores sensor landscape.
     */
    @Test
    fun iconOpensPortraitGoodsShelvesAgainAfterItCloses() {
        val icon = BackToIconPopup(activity)
        icon.show()
        assertTrue(icon.isShowing)
        // The tap clicks the icon's image view directly, which is enough to open the page.
        val tap = { icon.contentView.findViewById<View>(R.id.backToIconImg).performClick() }
        tap()
        val page = latestPopup() as GoodsShelvesPopup
        assertTrue(page.isShowing)
        assertEquals("http://127.0.0.1:9/h5/goodsShelves/index.html?appId=10001", shadowOf(page.webView).lastLoadedUrl)
        // The opening is reported through receiverDataCallback, with data that mentions
        // openGoodsShelvesPop.
        assertTrue(received.single().contains("openGoodsShelvesPop"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        // closeView on the page's bridge dismisses the page and restores landscape.
        page.JsBridge().closeView()
        assertFalse(page.isShowing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        tap()
        // assertSame shows the icon shows its existing page again instead of building a new one.
        assertSame(page, latestPopup())
        assertTrue(page.isShowing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // Runs the tasks posted while the page was shown, before key events are dispatched to it.
        shadowOf(Looper.getMainLooper()).idle()
        // A back press is a DOWN followed by an UP, both sent to the page's root view, and it
        // closes the page just as closeView does.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            page.contentView.rootView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        }
        assertFalse(page.isShowing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
    }

    /**
     * With isLandscape true, the icon opens the landscape shelves page at the same URL and leaves
     * the orientation unspecified instead of portrait.
     */
    @Test
    fun iconOpensLandscapeGoodsShelvesWhenLandscape() {
        GameAppConfig.appParamData = GameAppConfig.AppParamData(isLandscape = true)
        val icon = BackToIconPopup(activity)
        icon.show()
        icon.contentView.findViewById<View>(R.id.backToIconImg).performClick()
        val page = latestPopup() as GoodsShelvesLandscapePopup
        assertEquals(UrlConfig.GAME_URL.value, shadowOf(page.webView).lastLoadedUrl)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    /**
     * Both SDK pages load the SDK H5 URL with a timestamp appended. SdkH5Popup turns the activity
     * to portrait, and closePopup restores landscape.
     */
    @Test
    fun sdkPagesLoadWithAFreshTimestampAndSdkH5TurnsPortrait() {
        val portrait = SdkH5Popup(activity)
        portrait.show()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        portrait.closePopup()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        // LandscapeWebPopup loads the same path; its orientation is not asserted.
        val landscape = LandscapeWebPopup(activity)
        landscape.show()
        for (popup in listOf(portrait, landscape)) {
            val url = shadowOf(popup.webView).lastLoadedUrl
            // \d+ accepts any digits, so only the presence of a numeric timestamp is checked, not
            // its value.
            assertTrue(url, url.matches(Regex("http://127\\.0\\.0\\.1:9/h5/sdk/index\\.html\\?appId=10001&timestamp=\\d+")))
        }
    }

    /**
     * Showing a landscape popup adds one view to the decor as a mask over the game. The mask
     * starts unclickable, startMaskView makes it clickable and clearMaskView makes it unclickable
     * again. Dismissing the popup removes the mask.
     */
    @Test
    fun landscapePopupsMaskTheGameWhileShownAndTheBridgeTogglesIt() {
        val decor = activity.window.decorView as ViewGroup
        for (popup in listOf(GoodsShelvesLandscapePopup(activity), LandscapeWebPopup(activity))) {
            val before = decor.childCount
            popup.show()
            assertEquals(before + 1, decor.childCount)
            // The child at index before is the one that show just added, because it went in last.
            val mask = decor.getChildAt(before)
            assertFalse(mask.isClickable)
            popup.JsBridge().startMaskView()
            assertTrue(mask.isClickable)
            popup.JsBridge().clearMaskView()
            assertFalse(mask.isClickable)
            popup.dismiss()
            assertEquals(before, decor.childCount)
        }
    }

    /**
     * Every page passes game data to receiverDataCallback, but the quoting differs. SdkH5Popup
     * uses a JSON-quoted double-quoted string, and the other three use single quotes with the
     * apostrophe escaped.
     */
    @Test
    fun gameDataReachesEachPageEscaped() {
        val data = """{"a":"it's"}"""
        // For {"a":"it's"} the quoted form is "{\"a\":\"it's\"}".
        val quoted = "javascript:receiverDataCallback(${JSONObject.quote(data)})"
        // The escaped form is '{"a":"it\'s"}': the JSON stays as it is, and only the single quote
        // gets a backslash.
        val escaped = "javascript:receiverDataCallback('{\"a\":\"it\\'s\"}')"
        // The order follows allPopups: shelves, landscape shelves, SDK H5, landscape web.
        val expected = listOf(escaped, escaped, quoted, escaped)
        for ((popup, js) in allPopups().zip(expected)) {
            popup.onReceiverData(data)
            // Idling lets any UI work the page posted run before the last script is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(js, popup.lastJs())
        }
    }

    /**
     * Each page's bridge forwards data, server requests and role requests to the game callbacks.
     * sendDataToGame with true also closes the page, and with false leaves it open.
     */
    @Test
    fun pageCallsReachTheGame() {
        for (popup in allPopups()) {
            popup.show()
            // Cleared after show, so that only the bridge calls below are compared.
            received.clear()
            val bridge = popup.JsBridge()
            bridge.sendDataToGame("keep", false)
            assertTrue(popup.isShowing)
            bridge.sendDataToGame("close", true)
            assertFalse(popup.isShowing)
            bridge.backToSelectServer("order-1")
            bridge.backToSelectRole("order-2")
            // The order in received shows each call reached the game at once, before the next
            // call.
            assertEquals(listOf("data:keep", "data:close", "server:order-1", "role:order-2"), received)
        }
    }

    /**
     * The bridge getters read the current globals on every call: game info, device info, version
     * name, app key, status bar height and the emulator check.
     */
    @Test
    fun pageAsksForDeviceAndGameFacts() {
        val bridge = SdkH5Popup(activity).JsBridge()
        // gameInfoJson is null here because tearDown cleared it, and the bridge answers with an
        // empty string.
        assertEquals("", bridge.getGameInfoJson())
        GameAppConfig.gameInfoJson = """{"roleId":"7"}"""
        GameAppConfig.appKey = "key"
        AppInfo.appVersionName = "2.0"
        // These values were set after the bridge was made and are still returned, so each getter
        // reads the global at call time.
        assertEquals(GameAppConfig.gameInfoJson, bridge.getGameInfoJson())
        val device = JSONObject(bridge.getDeviceInfo()!!)
        // The screen width in the device JSON matches the activity's display metrics.
        assertEquals(activity.resources.displayMetrics.widthPixels, device.getInt("screenWidth"))
        assertEquals("2.0", JSONObject(bridge.getVersionName()).getString("appVersionName"))
        // The app key comes back inside a JSON object under appKey.
        assertEquals("key", JSONObject(bridge.getGameAppID()).getString("appKey"))
        assertTrue(bridge.getPhoneStatusBarHeight() > 0)
        // Robolectric's default build is not reported as an emulator; after setFingerprint, one
        // that starts with generic is.
        assertFalse(bridge.isEmulator())
        ShadowBuild.setFingerprint("generic/sdk_gphone/generic:15")
        assertTrue(bridge.isEmulator())
    }

    /**
     * gotoBrowser starts an ACTION_VIEW intent for the URL. phoneShare starts a chooser that wraps
     * a text/plain intent carrying the text as EXTRA_TEXT.
     */
    @Test
    fun browserAndShareStartIntents() {
        val bridge = SdkH5Popup(activity).JsBridge()
        bridge.gotoBrowser("https://pay.example/order")
        // nextStartedActivity removes the intent it returns, so the second call yields the
        // chooser.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://pay.example/order", view.dataString)
        bridge.phoneShare("come play")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", send.type)
        assertEquals("come play", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * screenshots writes an image file and later sends its path to screenshotsCallback, so the
     * test waits for that script.
     */
    @Test
    fun screenshotIsSavedAsJpegAndItsPathSentToThePage() {
        val popup = GoodsShelvesPopup(activity)
        popup.JsBridge().screenshots()
        idleUntil { popup.lastJs()?.startsWith("javascript:screenshotsCallback(") == true }
        val json = popup.lastJs()!!.removePrefix("javascript:screenshotsCallback(").removeSuffix(")")
        // The argument is a quoted JSON string, so it is wrapped as {"v":...}, read back as a
        // string and then parsed for filePath.
        val file = File(JSONObject(JSONObject("{\"v\":$json}").getString("v")).getString("filePath"))
        val bytes = file.readBytes()
        // JPEG data begins with the bytes 0xFF 0xD8.
        assertEquals(0xFF.toByte(), bytes[0])
        assertEquals(0xD8.toByte(), bytes[1])
    }

    /**
     * checkSecurityZone reports whether the game window has FLAG_SECURE: false at first, and true
     * once the flag is added.
     */
    @Test
    fun securityZoneFollowsTheGameWindowsSecureFlag() {
        val popup = LandscapeWebPopup(activity)
        popup.JsBridge().checkSecurityZone()
        // The answer arrives later, so the test waits for the exact script.
        idleUntil { popup.lastJs() == "javascript:securityZoneCallback(false)" }
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        popup.JsBridge().checkSecurityZone()
        idleUntil { popup.lastJs() == "javascript:securityZoneCallback(true)" }
    }

    /**
     * For both landscape pages, showInputView opens an InputPopWindow filled with the given text.
     * OK sends the trimmed text with its tag to inputCompleteCallback and closes the window. Blank
     * text closes it without calling the page, and a tap on placeView also closes it.
     */
    @Test
    fun inputWindowSendsTrimmedTextAndClosesOnBlankOrOutsideTap() {
        for (popup in listOf(GoodsShelvesLandscapePopup(activity), LandscapeWebPopup(activity))) {
            val bridge = popup.JsBridge()
            bridge.showInputView("hello", "tag1")
            val input = latestPopup() as InputPopWindow
            // Idling for one second lets the delayed work from showInputView run before the field
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals("hello", input.inputEt.text.toString())
            // Leading and trailing spaces are added so the check below can show that trimming
            // happened.
            input.inputEt.setText("  new text  ")
            input.okTv.performClick()
            assertFalse(input.isShowing)
            val js = popup.lastJs()!!
            // Either quote style is accepted for each argument, as long as it is the same on both
            // sides, through the backreferences \1 and \2.
            assertTrue(js, js.matches(Regex("javascript:inputCompleteCallback\\((['\"])tag1\\1,(['\"])new text\\2\\)")))

            // The same InputPopWindow object serves the next request, so input still refers to it.
            bridge.showInputView(null, "tag2")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            input.inputEt.setText("   ")
            input.okTv.performClick()
            assertFalse(input.isShowing)
            // lastJs is unchanged, so blank text reaches no script.
            assertEquals(js, popup.lastJs())

            bridge.showInputView(null, "tag3")
            input.contentView.findViewById<View>(R.id.placeView).performClick()
            assertFalse(input.isShowing)
        }
        // The input window is made while the display is whole; it then shows above a navigation
        // bar, and the keyboard showing and hiding again closes it.
        val popup = LandscapeWebPopup(activity)
        // Display height is changed to act as the keyboard opening and closing.
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        // The window is made while the display is 422 px tall.
        display.setHeight(422)
        popup.JsBridge().showInputView(null, "tag4")
        val input = latestPopup() as InputPopWindow
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The height drops to 122 px, as if a keyboard took 300 px, and then returns to 422. A
        // global layout pass after each change lets the window see both states.
        for (height in listOf(122, 422)) {
            display.setHeight(height)
            input.contentView.rootView.viewTreeObserver.dispatchOnGlobalLayout()
        }
        // The keyboard opening and then closing dismisses the input window.
        assertFalse(input.isShowing)
    }

    /**
     * A page start shows the loading dialog with a message that is not empty, and the page finish
     * dismisses it.
     */
    @Test
    fun loadingShowsWhileAPageLoads() {
        val popup = SdkH5Popup(activity)
        // The client's callbacks are called by hand, because the shadow WebView loads nothing.
        val client = shadowOf(popup.webView).webViewClient
        client.onPageStarted(popup.webView, "http://127.0.0.1:9/", null)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        assertTrue(loading.findViewById<TextView>(R.id.message).text.isNotEmpty())
        client.onPageFinished(popup.webView, "http://127.0.0.1:9/")
        assertFalse(loading.isShowing)
    }

    /**
     * createCenteredDialog puts the view into a dialog with the given gravity and the
     * cpBasicDialogAnim window animation, and taps outside the dialog do not cancel it.
     */
    @Test
    fun centeredDialogShowsTheViewAtItsGravityAndIgnoresOutsideTouches() {
        val view = TextView(activity)
        val dialog = CenteredDialogFactory.createCenteredDialog(activity, view, Gravity.BOTTOM)
        dialog.show()
        assertTrue(dialog.isShowing)
        // A parent shows the view was actually attached to the dialog.
        assertNotNull(view.parent)
        assertEquals(Gravity.BOTTOM, dialog.window!!.attributes.gravity)
        assertEquals(com.xqhy.cloudphone.R.style.cpBasicDialogAnim, dialog.window!!.attributes.windowAnimations)
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
    }
}
