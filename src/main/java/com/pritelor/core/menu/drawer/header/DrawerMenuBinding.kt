/*
 * The row view holders call these once they hold their views: bindItem wires the tap, bindTitle
 * styles the name, and loadIcon sets or hides the icon.
 */
package com.pritelor.core.menu.drawer.header

import android.view.View
import com.pritelor.core.drawer.header.DrawerMenuBaseViewHolder
import com.pritelor.core.menu.drawer.NavMenuStyle
import com.pritelor.core.menu.drawer.model.DrawerMenuItem
import com.selbero.azimov.data.ThemeLookup
import com.selbero.azimov.game.GameActionType
import com.selbero.azimov.game.GameApi
import com.selbero.azimov.util.ActionDispatcher
import java.util.Locale

/**
 * Binding steps shared by the drawer menu rows.
 */

/**
 * A tap on the row opens the item's nav; the game scores it by the item's index.
 */
fun bindItem(holder: DrawerMenuBaseViewHolder, item: DrawerMenuItem) {
    holder.itemView.setOnClickListener {
        // Tracked on every tap, even when the item has no nav and nothing opens.
        GameApi.getInstance().trackValue(GameActionType.NAV_ITEM, "index", item.index)
        val nav = item.nav
        if (nav != null) {
            ActionDispatcher.post(nav)
        }
    }
}

/**
 * Shows the title in the menu text style.
 */
fun bindTitle(holder: DrawerMenuBaseViewHolder, title: String?, theme: NavMenuStyle) {
    val text = title ?: ""
    val nameView = holder.nameView()
    // Uppercasing follows the device's default locale.
    nameView.text = if (theme.isTextUppercase) text.uppercase(Locale.getDefault()) else text
    nameView.setTextColor(theme.textColor)
    // The property setter treats this number as scaled pixels.
    nameView.textSize = theme.textSize
}

/**
 * Shows the named icon from the theme, or hides the icon view when there is none.
 */
fun loadIcon(holder: DrawerMenuBaseViewHolder, icon: String?) {
    val iconView = holder.iconView() ?: return
    val drawable = if (icon.isNullOrEmpty()) null else ThemeLookup.getDrawable(icon, true)
    if (drawable == null) {
        // Hidden here, and shown again below, because a recycled row may still hold the previous
        // entry's visibility.
        iconView.visibility = View.GONE
    } else {
        iconView.setImageDrawable(drawable)
        iconView.visibility = View.VISIBLE
    }
}
