/*
 * A settings row showing a title, an optional subtitle and a toggle, where tapping anywhere on the
 * row flips the toggle. The row owns the click: the toggle itself ignores touches and focus. A
 * caller's click listener is stored and run after the flip rather than replacing the row's own
 * handler.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;

/**
 * Used for Settings page entries that have a title and a toggle
 */
public class SettingsItemView extends RelativeLayout {
	
	private TextView titleView;
	private TextView subtitleView;
	private CompoundButton switchView;
	private OnClickListener clickListener;
	
	public SettingsItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_item_merge, this, true);
		
		int padding = Util.toDimensionPx(8);
		
		view.setPadding(padding, padding, padding, padding);
		
		titleView = (TextView) view.findViewById(R.id.tv_title);
		subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
		
		switchView = (CompoundButton) view.findViewById(R.id.switch_setting);
		// The toggle neither clicks nor focuses, so taps reach the row handler and the state
		// changes once per tap.
		switchView.setClickable(false);
		switchView.setFocusable(false);
		
		setClickable(true);
		
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips first, so a caller's listener reading isChecked sees the new state.
				switchView.setChecked(!switchView.isChecked());
				if(clickListener != null) {
					clickListener.onClick(view);
				}
			}
		});
	}
	
	public boolean isChecked() {
		return switchView.isChecked();
	}
	
	public void setChecked(boolean checked) {
		switchView.setChecked(checked);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		
		super.setEnabled(enabled);
		
		titleView.setEnabled(enabled);
		subtitleView.setEnabled(enabled);
		switchView.setEnabled(enabled);
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		switchView.setOnCheckedChangeListener(l);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Stored instead of passed to super, which keeps the toggling handler installed in init.
		this.clickListener = l;
	}
	
	public void setSubtitle(String subtitle) {
		subtitleView.setText(subtitle);
		// A null or empty subtitle hides its line entirely.
		subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
}
