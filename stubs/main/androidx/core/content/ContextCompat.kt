// Stand-in for androidx.core's ContextCompat (androidx.core is not served as a jar here): the one
// member this SDK calls.
package androidx.core.content

import android.content.Context

object ContextCompat {
    fun getColor(context: Context, id: Int): Int = context.getColor(id)
}
