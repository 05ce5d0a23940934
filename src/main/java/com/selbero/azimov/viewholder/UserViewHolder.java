/*
 * Adds nothing to ItemViewHolder; the constructor only passes the row view on.
 */
package com.selbero.azimov.viewholder;

import android.view.View;

/**
 * The current user's own row (thumbnail, name and subtitle of the cached profile); a click
 * opens the profile.
 */
public class UserViewHolder extends ItemViewHolder {

    public UserViewHolder(View itemView) {
        super(itemView);
    }
}
