/*
 * Inflates row_menudrawer and binds a DrawerMenuItem through the shared bindItem, bindTitle and
 * loadIcon functions, which reach the views through nameView and iconView. Its Factory is the
 * DrawerMenuViewHolderFactory for this row.
 */
package com.pritelor.core.drawer.header

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.menu.drawer.NavMenuStyle
import com.pritelor.core.menu.drawer.header.bindItem
import com.pritelor.core.menu.drawer.header.bindTitle
import com.pritelor.core.menu.drawer.header.loadIcon
import com.pritelor.core.menu.drawer.model.DrawerMenuEntry
import com.pritelor.core.menu.drawer.model.DrawerMenuItem
import com.selbero.azimov.R

/**
 * The plain drawer menu row: icon and title; a tap opens the item's nav.
 */
class MenuRowViewHolder(itemView: View) : DrawerMenuBaseViewHolder(itemView) {

    /**
     * Looked up once per holder and reused for every entry bound to this recycled row.
     */
    private val iconView: ImageView = itemView.findViewById<View>(R.id.menudrawer_tab_icon) as ImageView
    private val nameView: TextView = itemView.findViewById<View>(R.id.row_menudrawer_tab_name) as TextView

    override fun nameView(): TextView = nameView

    override fun iconView(): ImageView? = iconView

    override fun bind(menuItem: DrawerMenuEntry, theme: NavMenuStyle) {
        // Any other entry type leaves the row just as the previous bind left it.
        if (menuItem is DrawerMenuItem) {
            bindItem(this, menuItem)
            bindTitle(this, menuItem.title, theme)
            loadIcon(this, menuItem.icon)
        }
    }

    class Factory : DrawerMenuViewHolderFactory {
        override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup?): DrawerMenuBaseViewHolder {
            // Inflated without attaching, since RecyclerView adds the row to its parent itself; a
            // null group is passed through as it is.
            val view = inflater.inflate(R.layout.row_menudrawer, group, false)
            return MenuRowViewHolder(view)
        }
    }

    companion object {
        /**
         * Both fields hold the same instance and appear as plain static fields to Java callers.
         */
        @JvmField
        val factory: Factory = Factory()

        @JvmField
        val FACTORY: Factory = factory
    }
}
