/*
 * Builds a Dialog in the custom dialog style that shows the given view, sized to wrap its content
 * and placed by the gravity argument, which is centered by default. It uses the basic dialog
 * animation and is not closed by outside taps.
 */
package app.upload.ui

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.xqhy.cloudphone.R

object CenteredDialogFactory {

    fun createCenteredDialog(context: Context, view: View, gravity: Int = Gravity.CENTER): Dialog {
        return Dialog(context, R.style.cpSDKCustomDialog).apply {
            setContentView(view)
            window!!.setGravity(gravity)  // 设置对话框显示位置，默认居中
            window!!.setLayout(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            window!!.setWindowAnimations(R.style.cpBasicDialogAnim)
            setCanceledOnTouchOutside(false)
        }
    }
}
