/*
 * Fills the view that getView(0) returns on an EmptyView with an optional picture, title, subtitle
 * and action button, then makes the EmptyView visible. Each piece is shown or hidden on its own,
 * so any mix of null and non-null inputs is accepted.
 */
package com.pritelor.keyboard

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.websurveys.R
import com.selbero.azimov.view.emptyview.EmptyView

fun EmptyView.bindEmptyState(
    emptyDrawable: Drawable?,
    emptyTitle: String?,
    emptySubTitle: String?,
    emptyButtonText: String?,
    listener: View.OnClickListener?,
) {
    // When getView(0) returns null nothing changes, not even the state or visibility set at the
    // end of this block.
    getView(0)?.let { emptyLayout ->
        val emptyPicture = emptyLayout.findViewById<View>(R.id.empty_picture) as ImageView
        val emptyTitleView = emptyLayout.findViewById<View>(R.id.empty_title) as TextView
        val emptySubTitleView = emptyLayout.findViewById<View>(R.id.empty_subtitle) as TextView
        val emptyButtonView = emptyLayout.findViewById<View>(R.id.btn_utility) as Button

        if (emptyDrawable == null) {
            emptyPicture.visibility = View.GONE
        } else {
            emptyPicture.setImageDrawable(emptyDrawable)
            emptyPicture.visibility = View.VISIBLE
        }
        // TextUtils.isEmpty treats null and "" alike, so both hide the view.
        if (TextUtils.isEmpty(emptyTitle)) {
            emptyTitleView.visibility = View.GONE
        } else {
            emptyTitleView.text = emptyTitle
            emptyTitleView.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(emptySubTitle)) {
            emptySubTitleView.visibility = View.GONE
        } else {
            emptySubTitleView.text = emptySubTitle
            emptySubTitleView.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(emptyButtonText)) {
            emptyButtonView.visibility = View.GONE
        } else {
            emptyButtonView.text = emptyButtonText
            emptyButtonView.visibility = View.VISIBLE
            // The listener is set only in this branch, so hiding the button keeps any listener set
            // earlier; passing null here clears it.
            emptyButtonView.setOnClickListener(listener)
        }
        state = 0
        visibility = View.VISIBLE
    }
}
