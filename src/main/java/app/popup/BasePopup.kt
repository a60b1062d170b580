package app.popup

import android.widget.PopupWindow

/**
 * 所有悬浮窗的基类
 */
abstract class BasePopup : PopupWindow() {

    /**
     * 显示悬浮窗
     */
    abstract fun show()
}
