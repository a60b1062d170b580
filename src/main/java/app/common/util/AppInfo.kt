/*
 * Keeps the version name the game sets and builds the device JSON the pages read: brand, model,
 * Android release, and screen width and height in pixels.
 */
package app.common.util

import android.content.Context
import android.os.Build
import org.json.JSONObject

/**
 * 应用与设备信息
 */
object AppInfo {
    /** 游戏的版本名, 由游戏设置 */
    var appVersionName: String? = null

    /**
     * 设备信息 json
     */
    fun getDeviceInfo(context: Context): String {
        val metrics = context.resources.displayMetrics
        return JSONObject()
            .put("brand", Build.BRAND)
            .put("model", Build.MODEL)
            .put("androidVersion", Build.VERSION.RELEASE)
            .put("screenWidth", metrics.widthPixels)
            .put("screenHeight", metrics.heightPixels)
            .toString()
    }
}
