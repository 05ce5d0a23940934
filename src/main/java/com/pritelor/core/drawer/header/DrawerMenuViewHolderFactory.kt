/*
 * Each implementation serves one row kind, inflating its own layout and wrapping it in a
 * DrawerMenuBaseViewHolder.
 */
package com.pritelor.core.drawer.header

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Creates the row view holder for one kind of drawer menu entry.
 */
interface DrawerMenuViewHolderFactory {
    fun createViewHolder(inflater: LayoutInflater, group: ViewGroup?): DrawerMenuBaseViewHolder
}
