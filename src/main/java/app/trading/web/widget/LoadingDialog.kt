/*
 * Builds a dialog with the LoadingDialog style and the layout_loading_view content that ignores
 * touches outside it, so only code or the back key can close it.
 */
package app.trading.web.widget

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.hy.trading.R

internal class LoadingDialog(context: Context) : Dialog(context, R.style.LoadingDialog) {

    init {
        setContentView(R.layout.layout_loading_view)
        val imageView = findViewById<ImageView>(R.id.iv_image)
        val textView = findViewById<TextView>(R.id.message)
        setCanceledOnTouchOutside(false)
    }

}
