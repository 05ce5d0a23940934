/*
 * Builds the game intro login screen from a localized JSON object. Each object in its
 * "instructions" array becomes an inflated row with an optional icon and text, added in order to
 * the instructions container. The login button's label comes from "login_button", with a string
 * resource as fallback. Tapping the button starts the AttendeeApi login flow from the hosting
 * activity.
 */
package com.selbero.azimov.game;


import com.selbero.azimov.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.fragments.AbstractScreenFragment;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ViewUtils.PlaceholderType;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameLoginFragment extends AbstractScreenFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_intro_login, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// get instructions from localized strs
		JSONObject json = LocalizedStrings.getGameIntroInstructions();

		// add views for each instruction
		final LinearLayout container = (LinearLayout) view.findViewById(R.id.game_login_instructions);
		// Without an "instructions" array no rows are added. Entries that are not JSON objects are
		// skipped by the null check below.
		JSONArray instructions = json.optJSONArray("instructions");
		if (instructions != null) {
			for (int i = 0; i < instructions.length(); i++) {
				JSONObject instr = instructions.optJSONObject(i);
				if (instr != null) {
					View item = LayoutInflater.from(getActivity()).inflate(
							R.layout.game_intro_login_instruction, container, false);
					ImageView icon = (ImageView) item.findViewById(R.id.game_intro_login_instruction_icon);
					String iconUrl = instr.optString("icon_url");
					// An instruction without icon_url has its icon hidden rather than showing a
					// placeholder.
					if (!TextUtils.isEmpty(iconUrl)) {
						ImageUtils.ImageLoader.load(icon, iconUrl).placeholder(PlaceholderType.GENERIC).show();
					} else {
						icon.setVisibility(View.GONE);
					}

					TextView text = (TextView) item.findViewById(R.id.game_intro_login_instruction_text);
					text.setText(instr.optString("text"));

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Only the first row on a tablet gets a top margin of 150; every other row,
					// and the first row on a phone, gets 50. The bottom margin is always 50.
					int top = i == 0 && Util.isTablet() ? 150 : 50;
					params.setMargins(0, top, 0, 50);
					container.addView(item, params);
				}
			}
		}

		Button btn = (Button) view.findViewById(R.id.game_login_btn);
		// optString returns the resource text only when "login_button" is absent from the JSON.
		String btnText = json.optString("login_button", getString(R.string.game_login_btn));
		btn.setText(btnText);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AttendeeApi.getInstance().startLoginFlow(getActivity(), null);
			}
		});
	}

}
