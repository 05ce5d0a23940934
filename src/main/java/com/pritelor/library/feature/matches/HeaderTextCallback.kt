package com.pritelor.library.feature.matches

import android.view.Gravity
import android.widget.TextView
import com.selbero.azimov.interfaces.FinishCallback

/**
 * Callback for the header text
 */
internal class HeaderTextCallback(
    private val textView: TextView
) : FinishCallback {
    /**
     * On success the gravity from the layout is kept; only failure changes it.
     */
    override fun onFinish(success: Boolean) {
        // if we fail to retrieve a header background image, set the text view to center aligned
        if (!success) {
            textView.gravity = Gravity.CENTER
        }
    }
}
