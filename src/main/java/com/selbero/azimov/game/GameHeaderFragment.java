/*
 * Builds the game header: the attendee's profile picture, a themed background, and either the
 * score and rank panel or a not-logged-in message. onCreate takes stats from
 * GameApi.getGlobalStats(), which starts a rank request and returns the in-memory, stored or blank
 * stats, and onViewCreated binds the views with them. Once onActivityCreated has registered the
 * fragment on the bus, a login event rebinds the whole header with newly fetched stats. A
 * GameTabWrapper event, which GameApi posts after storing new stats, redraws only the stats panel.
 * The bus registration ends in onDestroyView.
 */
package com.selbero.azimov.game;


import com.selbero.azimov.R;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.squareup.otto.Subscribe;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.data.AttendeeProfile;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.ThemeLookup.DrawableBuilder;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;

public class GameHeaderFragment extends androidx.fragment.app.Fragment {

	/**
	 * Set in onCreate and replaced by both bus handlers; getGlobalStats falls back to a blank
	 * GameStats rather than returning null.
	 */
	private GameStats stats;

	private boolean isLoggedIn() {
		return AttendeeApi.getInstance().isLoggedIn();
	}

	private int getHeaderTextColor() {
		return ThemeLookup.IntBuilder.create(getActivity()).withResId(R.color.game_header_textColor).getInteger();
	}

	/**
	 * The picture and background are redone on every bind. Each branch makes one panel visible and
	 * hides the other, so a rebind after logging in switches panels correctly.
	 */
	private void bindViews(View root) {
		// profile pic
		loadProfilePicture(root);

		// style header
		styleHeader(root);

		if (isLoggedIn()) {
			showStats(root);
		} else {
			showNotLoggedIn(root);
		}
	}

	private int getBorderColor() {
		return ThemeLookup.IntBuilder.create(getActivity()).withResId(R.color.game_header_roundedBorderColor).getInteger();
	}

	private void styleHeader(View root) {
		View header = root.findViewById(R.id.game_header);
		// Layouts without a game_header view get the background on the root view instead.
		if (header == null) {
			header = root;
		}

		ResourceHelper.setBackground(
				header,
				ThemeLookup.DrawableBuilder.create(getActivity())
						.withResId(R.color.game_header_bgColor).getDrawable());
	}

	private void loadProfilePicture(View root) {
		RoundedImageView rounded = (RoundedImageView) root.findViewById(R.id.game_header_profile_picture);
		String url = null;
		AttendeeProfile profile = AttendeeApi.getInstance().getExternalProfile();
		if (profile != null) {
			url = profile.getPictureUrl();

			// An empty small picture URL falls back to the big one. With no profile, url stays
			// null and is passed to the loader as is.
			if (TextUtils.isEmpty(url)) {
				// big pic?
				url = profile.getPictureBigUrl();
			}
		}

		ImageUtils.ImageLoader.load(rounded, url)
				.placeholder(R.drawable.profile_placeholder).show();

		int color = getBorderColor();
		// apply border color to glyph
		rounded.setBorderColor(color);
	}

	private void showStats(View root) {
		root.findViewById(R.id.game_header_stats)
				.setVisibility(View.VISIBLE);
		root.findViewById(R.id.game_header_not_loggedin).setVisibility(
				View.GONE);

		// One theme colour is used for all four stats labels and values.
		final int textColor = getHeaderTextColor();

		// points label + value
		TextView label = (TextView) root.findViewById(R.id.game_header_stats_my_points_label);
		label.setText(LocalizedStrings.getGameScoreHeading());
		label.setTextColor(textColor);

		TextView value = (TextView) root
				.findViewById(R.id.game_header_stats_my_points_value);
		value.setTextColor(textColor);
		Integer score = stats.getScore();
		// A missing score shows as "-"; a score of 42 shows as "42".
		String pointsStr = score == null ? "-" : String.valueOf(score);
		value.setText(pointsStr);

		// The value is set before the config check, so hiding the views leaves their text in
		// place.
		if (!AppConfig.isActionsHeaderShowScore()) {
			label.setVisibility(View.GONE);
			value.setVisibility(View.GONE);
		}

		// rank
		label = (TextView) root.findViewById(R.id.game_header_stats_my_rank_label);
		label.setTextColor(textColor);

		value = (TextView) root.findViewById(R.id.game_header_stats_my_rank_value);
		value.setTextColor(textColor);
		Integer rank = stats.getRank();
		String rankStr = rank == null ? "-" : String.valueOf(rank);

		Integer total = stats.getPlayers();
		String totalStr = total == null ? "-" : String.valueOf(total);

		// Rank 3 of 120 players shows "3/120"; with no rank known it shows "-/120".
		value.setText(rankStr + "/" + totalStr);
		
		ImageView trophy = (ImageView) root.findViewById(R.id.game_header_stats_my_rank_bg);
		// show trophy image if appropriate
		if(trophy != null) {
			Drawable d = null;
			// Ranks 1, 2 and 3 each get their own drawable, and any other rank up to 10 gets the
			// top-ten drawable. A null or higher rank leaves d null, which clears a trophy left by
			// an earlier bind.
			if(rank != null && rank == 1) {
				// first place
				d = DrawableBuilder.create(getActivity()).withResId(R.drawable.game_header_stats_my_rank_first_bg).getDrawable();
			}else if(rank != null && rank == 2) {
				// second place
				d = DrawableBuilder.create(getActivity()).withResId(R.drawable.game_header_stats_my_rank_second_bg).getDrawable();
			}else if(rank != null && rank == 3) {
				// third place
				d = DrawableBuilder.create(getActivity()).withResId(R.drawable.game_header_stats_my_rank_third_bg).getDrawable();
			}else if(rank != null && rank <= 10) {
				d = DrawableBuilder.create(getActivity()).withResId(R.drawable.game_header_stats_my_rank_top10_bg).getDrawable();
			}
			// set the image drawable
			trophy.setImageDrawable(d);
		}

		// The rank switch hides the label, the value and the trophy together. The score switch
		// above hides only its own label and value.
		if (!AppConfig.isActionsHeaderShowRank()) {
			label.setVisibility(View.GONE);
			value.setVisibility(View.GONE);
			
			if(trophy != null) {
				trophy.setVisibility(View.GONE);
			}
		}
	}

	private void showNotLoggedIn(View root) {
		TextView notLoggedIn = (TextView) root.findViewById(R.id.game_header_not_loggedin);
		notLoggedIn.setVisibility(View.VISIBLE);
		root.findViewById(R.id.game_header_stats).setVisibility(View.GONE);
		notLoggedIn.setTextColor(getHeaderTextColor());
		// Gravity comes from a theme integer resource, not from the layout.
		notLoggedIn.setGravity(ThemeLookup.getIntResource(R.integer.game_header_textGravity));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_header, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindViews(view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// load stats
		stats = GameApi.getInstance().getGlobalStats();
	}

	@Override
	public void onActivityCreated(Bundle outState) {
		super.onActivityCreated(outState);

		try {
			// A failing registration is logged instead of thrown, so the fragment still shows; it
			// then receives no login or stats events.
			BusProvider.getBus().register(this);
		} catch (IllegalArgumentException e) {
			Logger.error(this, "BusProvider.register", e);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {
			// Unregistering here stops events once the view is gone, because both handlers work on
			// getView().
			BusProvider.getBus().unregister(this);
		} catch (IllegalArgumentException e) {
			Logger.error(this, "BusProvider.unregister", e);
		}
	}

	/**
	 * Rebind views if necesary on login.
	 */
	@Subscribe
	public void onAttendeeLogin(AttendeeApi.LoginStateEvent event) {
		View root = getView();
		// New stats are fetched because the stored ones may belong to the logged-out state.
		stats = GameApi.getInstance().getGlobalStats();
		bindViews(root);
	}

	/**
	 * Rebind stats when global stats change.
	 */
	@Subscribe
	public void onGameUserGlobalStatsChanged(GameTabWrapper event) {
		// Only the stats part is redrawn, and only for a logged-in attendee.
		stats = event.getTab();
		// When logged out, the not-logged-in panel stays and the new stats are only kept in the
		// field.
		if (isLoggedIn()) {
			showStats(getView());
		}
	}

}
