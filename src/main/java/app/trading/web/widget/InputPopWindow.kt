/*
 * A full-screen popup with a text field and a confirm button that opens the soft keyboard and
 * returns trimmed, non-empty text through InputCallback, together with a caller-supplied tag.
 * show() places the window and, after 100 ms, fills the field, records the visible display frame
 * as a baseline, requests the keyboard and attaches a global layout listener. The listener notes
 * when the visible bottom drops below that baseline and dismisses the window once the bottom
 * returns. hide() closes the keyboard, dismisses the window and detaches the listener. Any
 * dismissal clears the field.
 */
package app.trading.web.widget

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.hy.trading.R

class InputPopWindow(private val mContext: Activity) : PopupWindow(), View.OnClickListener {
    /**
     * The baseline frame is filled in show() before the keyboard opens, and the layout listener
     * compares later frames against its bottom.
     */
    private var visibleFrame: Rect = Rect()

    lateinit var inputEt: EditText
    lateinit var okTv: TextView
    private lateinit var placeView: View

    /**
     * Set when the keyboard first shrinks the visible frame, so the window is dismissed only after
     * the keyboard has been shown and then hidden, not on layouts that happen before it appears.
     */
    private var keyboardWasShown = false
    var inputCallback: InputCallback? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Tag of the current request, passed back unchanged to inputCallback.
     */
    private var tag: String = ""

    init {
        initWindow()
        initViews()
    }

    private fun initWindow() {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        // INPUT_METHOD_NEEDED, together with focusability, lets the EditText raise the keyboard
        // while this window is showing.
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        // 设置模式，和Activity的一样，调整大小。
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        isClippingEnabled = true
        // Runs on every dismissal, including the one from the layout listener, so the next show
        // starts empty unless text is supplied.
        setOnDismissListener {
            inputEt.setText("")
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.okTv -> {
                // If the trimmed text is empty the callback is skipped, but the window still
                // closes.
                val text = inputEt.text.toString().trim()
                if (!TextUtils.isEmpty(text)) {
                    inputCallback?.onInputComplete(tag, text)
                }
                hide()
            }
            // A tap on placeView closes the window without calling back.
            R.id.placeView -> hide()
        }
    }

    private fun initViews() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_window_input, null)
        inputEt = contentView.findViewById(R.id.inputEt)
        inputEt.apply {
            isFocusable = true
            isFocusableInTouchMode = true
        }

        okTv = contentView.findViewById(R.id.okTv)
        okTv.setOnClickListener(this)
        placeView = contentView.findViewById(R.id.placeView)
        placeView.setOnClickListener(this)
        // Dismiss the window once the soft keyboard has been shown and hidden again
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            contentView.rootView.getWindowVisibleDisplayFrame(r)
            // Example: with a baseline bottom of 2400 and a keyboard frame bottom of 1500, the
            // flag is set. A later frame whose bottom is back at 2400, with the flag set,
            // dismisses the window.
            if (r.bottom < visibleFrame.bottom) {
                keyboardWasShown = true
            } else if (keyboardWasShown && isShowing) {
                dismiss()
                keyboardWasShown = false
            }
        }
    }

    fun hide() {
        // If the window is already dismissed, a second call does nothing.
        if (isShowing) {
            try {
                val inputMethodManager =
                    mContext.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(inputEt.windowToken, 0)
            } catch (t: Exception) {
                t.printStackTrace()
            }
            dismiss()

            // Removing the listener stops it from acting on later layouts of the same root view.
            globalLayoutListener?.let {
                this.contentView.rootView.viewTreeObserver.removeOnGlobalLayoutListener(
                    it
                )
            }
        }
    }

    fun show(text: String?, tag: String) {
        if (!isShowing) {
            showAtLocation(mContext.window.decorView, Gravity.BOTTOM, 0, 0)
            this.tag = tag
            // After a 100 ms delay the text is filled, the baseline frame is read, the keyboard is
            // requested, and then the listener is attached.
            inputEt.postDelayed({
                if (!TextUtils.isEmpty(text)) {
                    inputEt.setText(text)
                    // Places the cursor after the prefilled text.
                    inputEt.setSelection(text!!.length)
                }
                // The baseline is read from the attached window, before the keyboard shows. Every
                // later layout compares against its bottom.
                contentView.rootView.getWindowVisibleDisplayFrame(visibleFrame)
                try {
                    val inputMethodManager =
                        mContext.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputEt.requestFocus()
                    inputMethodManager.showSoftInput(inputEt, InputMethodManager.SHOW_FORCED)
                } catch (t: Exception) {
                    t.printStackTrace()
                }
                // The listener is attached last, after the baseline is read, so layout changes
                // from showing the window are not mistaken for the keyboard.
                this.contentView.rootView.viewTreeObserver.addOnGlobalLayoutListener(
                    globalLayoutListener
                )
            }, 100)
        }
    }

    interface InputCallback {
        fun onInputComplete(tag: String, contentStr: String)
    }

}
