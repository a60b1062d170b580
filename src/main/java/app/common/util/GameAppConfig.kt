/*
 * Process-wide settings the game fills in before any SDK page opens; each value stays until it is
 * overwritten.
 */
package app.common.util

/**
 * 游戏接入时传入的配置
 */
object GameAppConfig {
    var appId: String = ""
    var appKey: String = ""
    var gameInfoJson: String? = null
    var appParamData: AppParamData? = null

    class AppParamData(var isLandscape: Boolean = false)
}
