/*
 * Renders a drawer menu section header that is never interactive: the Factory companion inflates
 * row_menudrawer_header into a holder, and bind either shows the entry's title styled by
 * NavMenuStyle or collapses the row.
 */
package com.pritelor.core.drawer.header

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.menu.drawer.NavMenuStyle
import com.pritelor.core.menu.drawer.model.DrawerMenuEntry
import com.pritelor.core.menu.drawer.model.DrawerMenuTitledEntry
import com.selbero.azimov.R

class MenuHeaderViewHolder(itemView: View) : DrawerMenuBaseViewHolder(itemView) {

    // find the view for the title
    private val headerView: TextView = itemView.findViewById<TextView>(R.id.row_menudrawer_header)!!

    val nullImage: Nothing? = null  // don't show image view

    override fun nameView(): TextView = headerView

    /**
     * Always null, so this row never supplies an icon view.
     */
    override fun iconView(): ImageView? = nullImage

    private fun bindText(entry: DrawerMenuTitledEntry, theme: NavMenuStyle) {
        val text = if (theme.isHeaderTextUppercase) entry.title.uppercase() else entry.title
        nameView().text = text
        nameView().setTextColor(theme.headerTextColor)
        nameView().textSize = theme.headerTextSize.toFloat()
    }

    override fun bind(menuItem: DrawerMenuEntry, theme: NavMenuStyle) {
        // Non-titled entries and blank titles collapse the row with GONE rather than showing an
        // empty header.
        if (menuItem is DrawerMenuTitledEntry && menuItem.title.isNotBlank())  {
            itemView.visibility = View.VISIBLE
            bindText(menuItem, theme)
        } else {
            itemView.visibility = View.GONE
        }
        // Set in both branches, so a header row, visible or collapsed, cannot take focus or
        // clicks.
        itemView.isFocusable = false
        itemView.isClickable = false
    }

    companion object Factory : DrawerMenuViewHolderFactory {
        override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup?): DrawerMenuBaseViewHolder {
            val view = inflater.inflate(R.layout.row_menudrawer_header, group, false)
            return MenuHeaderViewHolder(view)
        }
    }
}
