/*
 * Binds a surveys row in the navigation drawer. It fills the title and icon views through the
 * shared drawer helpers and gives a target to a menu entry that has none. When a DrawerMenuItem's
 * navigation has neither an "obj_types" nor an "id" value, it writes the current event from the
 * product's build info into that navigation, so the row opens with the event as its linked object.
 * Other DrawerMenuEntry kinds are left unbound.
 */
package com.pritelor.library.feature.surveys.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.app.AppInfoProvider
import com.pritelor.core.app.ProductBase
import com.pritelor.core.menu.drawer.NavMenuStyle
import com.pritelor.core.drawer.header.DrawerMenuBaseViewHolder
import com.pritelor.core.menu.drawer.header.bindItem
import com.pritelor.core.menu.drawer.header.bindTitle
import com.pritelor.core.menu.drawer.header.loadIcon
import com.pritelor.core.menu.drawer.model.DrawerMenuEntry
import com.pritelor.core.menu.drawer.model.DrawerMenuItem
import com.selbero.azimov.R
import org.json.JSONObject

internal class SurveyMenuItemViewHolder(itemView: View, private val product: ProductBase) :
    DrawerMenuBaseViewHolder(itemView) {
    private val logTag = "SurveysMenuItemVH"
    /**
     * Both views are looked up once per holder and handed to the shared bind helpers through
     * nameView and iconView.
     */
    private val iconView: ImageView =
        itemView.findViewById<View>(R.id.menudrawer_tab_icon) as ImageView
    private val titleView: TextView =
        itemView.findViewById<View>(R.id.row_menudrawer_tab_name) as TextView
    override fun nameView(): TextView {
        return titleView
    }

    override fun iconView(): ImageView {
        return iconView
    }

    override fun bind(menuItem: DrawerMenuEntry, theme: NavMenuStyle) {
        if (menuItem is DrawerMenuItem) {
            bindItem(this, menuItem)
            bindTitle(this, menuItem.title, theme)
            loadIcon(this, menuItem.icon)

            // if intent is empty set linked object to event
            if (menuItem.nav.getParam("obj_types") == "" && menuItem.nav.getParam("id") == "") {
                val appInfoProvider = product.getComponent(AppInfoProvider::class.java)

                val json = JSONObject()
                json.put("obj_types", "event")
                json.put("id", appInfoProvider.buildInfo().eventCode)
                // This writes into the item's own navigation object, so on later binds both params
                // are set and this block is skipped.
                menuItem.nav.putAllJson(json)
            }
        }
    }
}
