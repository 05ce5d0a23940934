/*
 * Gives the shared binding functions one way to reach any row's title and icon views, and lets the
 * adapter bind every row kind with an entry and the menu style.
 */
package com.pritelor.core.drawer.header

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.menu.drawer.NavMenuStyle
import com.pritelor.core.menu.drawer.model.DrawerMenuEntry

/**
 * Base of every drawer menu row: a name view, an optional icon view and a bind step.
 */
abstract class DrawerMenuBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun nameView(): TextView

    /**
     * Nullable so that rows without an icon can return null, which loadIcon treats as nothing to
     * do.
     */
    abstract fun iconView(): ImageView?

    abstract fun bind(menuItem: DrawerMenuEntry, theme: NavMenuStyle)
}
