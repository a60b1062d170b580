/*
 * Shows a small floating back icon near the host activity's left edge, vertically centred, and
 * opens a goods-shelves popup when it is tapped. The constructor stores the activity, sets a
 * wrap-content size, then inflates the layout and attaches the click listener, so show() only
 * works once construction is done. The shelves popup is built on the first tap and reused on every
 * later tap.
 */
package app.popup

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.hy.trading.R

import app.common.util.CommonUtils
import app.common.util.GameAppConfig

/**
 *显示返回图标的小悬浮窗
 * 点击后打开商品页面
 */
class BackToIconPopup(mContext: Activity) : BasePopup(), View.OnClickListener {
    /**
     * Null until the first tap. After that, the landscape or portrait choice made on that tap
     * stays fixed, even if the config changes later.
     */
    private var popup: PopupWindowBase? = null
    private lateinit var activity: Activity

    init {
        activity = mContext
        initSize()
        initView()
    }

    /**
     * 显示图入口界面
     */
    override fun show() {
        if (!isShowing) {
            // Horizontal inset of 25 dp from the left edge, converted to pixels by CommonUtils.
            val xOffsetInPixels = CommonUtils.dpToPx(25f)
            showAtLocation(activity.window.decorView, Gravity.LEFT or Gravity.CENTER_VERTICAL, xOffsetInPixels, 0)
        }
    }

    private lateinit var backToIcon: ImageView

    private fun initSize() {
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    private fun initView() {
        //布局载入
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_window_back_to, null)
        backToIcon = contentView.findViewById(R.id.backToIconImg)
        backToIcon.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.backToIconImg -> {
                if (popup == null) {
                    // A null appParamData or an isLandscape that is not true both fall through to
                    // the portrait GoodsShelvesPopup.
                    popup = if (GameAppConfig.appParamData?.isLandscape == true) {
                        GoodsShelvesLandscapePopup(activity)
                    } else {
                        GoodsShelvesPopup(activity)
                    }
                }
                // Calling show on an already visible popup does nothing, because of its isShowing
                // guard.
                popup!!.show()
            }
        }
    }
}
