/*
 * Row that shows one role's name in its title view; layoutRes names the layout this holder
 * expects.
 */
package com.selbero.azimov.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.account.Role;
import com.selbero.azimov.R;

public class RolesViewHolder extends RecyclerView.ViewHolder {

    public static final int layoutRes =  R.layout.row_roles;
    private final TextView titleView;

    public RolesViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView)itemView.findViewById(R.id.title);
    }

    public void bind(Role role) {
        titleView.setText(role.getRoleName());
    }
}
