/*
 * A non-clickable header for a group of settings, stacking a themed title over a subtitle that
 * stays hidden until a non-empty one is set.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.util.Util;

/**
 * Settings page section header
 */
public class SettingsSectionView extends LinearLayout {
	
	private TextView titleView;
	private TextView subtitleView;
	
	public SettingsSectionView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_section_merge, this, true);
		
		int padding = Util.toDimensionPx(8);
		view.setPadding(padding, padding, padding, padding);
		
		titleView = (TextView) view.findViewById(R.id.tv_title);
		// The title colour comes from the theme lookup through the app-wide Controller context,
		// not this view's own context.
		titleView.setTextColor(ThemeLookup.getColorResource(Controller.getContext(), R.color.section_title_color));
		subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
		// Hidden by default. setSubtitle shows it only for non-empty text.
		subtitleView.setVisibility(View.GONE);
		
		setClickable(false);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Passes the enabled state to both text views so their appearance follows it.
		super.setEnabled(enabled);
		
		titleView.setEnabled(enabled);
		subtitleView.setEnabled(enabled);
	}
	
	public void setSubtitle(String subtitle) {
		subtitleView.setText(subtitle);
		subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
}
