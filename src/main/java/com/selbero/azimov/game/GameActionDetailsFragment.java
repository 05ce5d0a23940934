/*
 * Shows the details of one game action, found through GameApi by the navigation serial: its
 * picture, points, label, description, count badge and a grid of visible child actions. Tapping a
 * child posts a "/game_action" navigation with the child's key as serial. When the user has
 * progress, the options menu offers a share intent built from a localized message. The bottom bar
 * holds optional rules, manual code entry and leaderboard buttons. The code dialog feeds
 * submitCode, which sends a CODE action through GameApi and refreshes the sections after a
 * success.
 */
package com.selbero.azimov.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.AppConfig;
import com.pritelor.config.InfoConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.callback.ActionCallback;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.BottomBarItem;
import com.selbero.azimov.fragments.AbstractScreenFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.BottomBarUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.view.BottomBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class GameActionDetailsFragment extends AbstractScreenFragment {

  private GameAction action;

  /**
   * Two grid columns in a compact layout, four otherwise.
   */
  private int getSpanCount() {
    if (Util.isCompactLayout(getActivity(), getScreenMode())) {
      return 2;
    } else {
      return 4;
    }
  }

  /**
   * Sends the entered code together with the current action's key as a CODE action.
   */
  private void submitCode(String code) {
    HashMap<String, Object> payload = new HashMap<>();
    payload.put("key", getAction().getKey());
    payload.put("code", code);

    // Being offline only triggers a warning toast; the request is still handed to GameApi.
    if (!ApiAuth.isOnline()) {
      MessageFactory.createToast().setText(LocalizedStrings.getGameScannerOfflineMessage()).show();
    }

    GameApi.getInstance().trackWithCallback(GameActionType.CODE, payload, new ActionCallback<String>() {
      @Override
      public void onResult(Boolean success, String message) {
        // success is a nullable Boolean, so only an explicit true triggers the refresh.
        if (success != null && success) {
          // refresh the cached data
          GameApi.getInstance().getSections();
        }

        // A server message is shown whatever the outcome. Without one, a null or true success
        // stays silent, and only false falls through to the generic error toast.
        if (!TextUtils.isEmpty(message)) {
          MessageBuilder builder = MessageFactory.createToast().setText(message);
          builder.show();
        } else {
          if (success == null || success) { return; }

          // the server didn't send any message, display a generic one for the error
          MessageFactory.createToast()
              .setTextRes(R.string.generic_error_msg)
              .show();
        }
      }
    });
  }

  private void showManualCodeDialog() {
    final EditText input = new EditText(getActivity());
    input.setHint(LocalizedStrings.getScanManualPromptHint());
    AlertDialog.Builder ab = new AlertDialog.Builder(getActivity())
        .setTitle(LocalizedStrings.getScanManualPromptMessage())
        .setView(input)
        .setPositiveButton(R.string.game_add_manual_ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // The text is sent exactly as typed, with no trimming or empty check, and the dialog
            // closes after submitting.
            String s = input.getText().toString();
            submitCode(s);
            dialog.dismiss();
          }
        })
        .setNegativeButton(R.string.cancel, null);

    // show the dialog
    AlertDialog d = ab.create();
    d.show();
  }

  /**
   * Resolves the action lazily from the navigation serial and caches it in the field. If GameApi
   * has no section for that serial, an empty GameAction is used, so callers never get null.
   */
  private GameAction getAction() {
    if (action == null) {
      String serial = getNavigation().getSerial();
      action = GameApi.getInstance().getSection(serial);
    }

    if (action == null) {
      action = new GameAction();
    }

    return action;
  }

  private void setupBottomBar(View view) {
    BottomBarView bottomBar = BottomBarUtils.findBottomBar(view, R.id.bbv_bottom_bar);

    bottomBar.setVisibility(View.VISIBLE);
    bottomBar.applyColors();

    // Each bottom bar button is added only when its config flag is on; the manual code button
    // needs both scan flags.
    if (AppConfig.isActionsEnableRules()) {
      new BottomBarItem.Builder(getString(R.string.game_rules), null)
          .setClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              ActionDispatcher.post(new Nav("/game_rules"));
            }
          }).setBottomBar(bottomBar).build();
    }

    if (AppConfig.isActionsShowScanButtonInBottomBar() && AppConfig.isActionsShowScanButtonOnDetail()) {
      new BottomBarItem.Builder(getString(R.string.game_enter_button_title), null)
          .setClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              showManualCodeDialog();
            }
          }).setBottomBar(bottomBar).build();
    }

    if (AppConfig.isActionsEnableLeaderboard()) {
      new BottomBarItem.Builder(getString(R.string.game_leaderboard), null)
          .setClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              ActionDispatcher.post(new Nav("/leaderboard"));
            }
          }).setBottomBar(bottomBar).build();
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_game_action_details, container, false);
  }

  @Override protected boolean usesDefaultBackground() {
    return true;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so that onCreateOptionsMenu is called, which adds the share item.
    setHasOptionsMenu(true);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    GameAction action = getAction();
    // Sharing is offered only when the action carries user progress.
    if (action.hasUser()) {
      inflater.inflate(R.menu.share_menu, menu);

      MenuItem shareItem = menu.findItem(R.id.menu_item_share);
      ActionProvider actionProvider = MenuItemCompat.getActionProvider(shareItem);

      String message = LocalizedStrings.getGameRewardShareMessage();
      // The label fills the message template and also becomes the share subject below.
      message = message.replace("{:label:}", action.getLabel())
          .replace("{:INFO_event_name:}", InfoConfig.eventName());

      // The share intent is attached only if the menu item's provider is a ShareActionProvider;
      // otherwise the item has no intent.
      if (actionProvider instanceof ShareActionProvider) {
        ShareActionProvider shareActionProvider = (ShareActionProvider) actionProvider;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, action.getLabel());
        shareIntent.setType("text/plain");
        shareActionProvider.setShareIntent(shareIntent);
      }
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    GameAction action = getAction();

    // set the image
    ImageView leaderImage = view.findViewById(R.id.game_action_details_picture);

    ImageLoader leaderPic = ImageLoader.load(leaderImage, action.getPictureUrl())
        .placeholder(ViewUtils.PlaceholderType.GENERIC);

    leaderPic.show();

    // set the points
    TextView points = (TextView) view.findViewById(R.id.game_action_details_value_points);

    Integer val = action.getValue();
    // Points appear only for a positive value with the detail flag on; a null, zero or negative
    // value hides the view.
    if (val != null && val > 0 && AppConfig.isActionsShowPointsOnDetail()) {
      Integer textColor = ThemeLookup.IntBuilder.create(getActivity()).withResId(R.color.game_action_details_value_points).getInteger();

      if (textColor != null) {
        points.setTextColor(textColor);
      }

      // val is passed twice: first to choose the plural form, then as the format argument. In
      // English, for example, 1 picks the singular string and 5 the plural.
      points.setText(getActivity().getResources().getQuantityString(R.plurals.game_action_details_value_points, val, val));
    } else {
      points.setVisibility(View.GONE);
    }

    // set the action name
    TextView label = (TextView) view.findViewById(R.id.game_action_details_label);
    label.setText(action.getLabel());

    // set the description text
    TextView desc = (TextView) view.findViewById(R.id.game_action_details_description);
    ViewUtils.setHtmlText(action.getDescription(), desc);

    // set the grid of child items
    RecyclerView gridView = (RecyclerView) view.findViewById(R.id.rv_game_action_details_children);
    gridView.setLayoutManager(new GridLayoutManager(getAppContext(), getSpanCount()));

    // Only children flagged visible go into the grid, and the grid is hidden when there are none.
    ArrayList<GameAction> visibleChildren = action.getVisibleChildren();

    if (visibleChildren != null && !visibleChildren.isEmpty()) {
      gridView.setVisibility(View.VISIBLE);
      // Unlike the main actions list, this grid has no footer row.
      GameActionAdapter adapter = new GameActionAdapter(visibleChildren);
      gridView.setAdapter(adapter);

      // handle click
      adapter.setDetailsFragment(new GameActionAdapter.OnActionClickListener() {
        @Override public void onActionClick(GameAction action) {
          Nav nav = new Nav("/game_action");
          nav.setSerial(action.getKey());
          ActionDispatcher.post(nav);
        }
      });
    } else {
      gridView.setVisibility(View.GONE);
    }

    // count badge
    TextView countBadge = (TextView) view.findViewById(R.id.game_action_details_count_badge);
    // Same badge rule as the adapter rows, but here the theme colours are looked up only when the
    // badge is shown.
    String countText = getAction().getBadgeText();
    if (!TextUtils.isEmpty(countText)) {
      countBadge.setText(countText);
      countBadge.setVisibility(View.VISIBLE);

      Integer bgColor =
          ThemeLookup.IntBuilder.create(getContext()).withResId(R.color.game_action_count_badge_bgColor)
              .getInteger();

      if (bgColor != null) {
        countBadge.setBackgroundColor(bgColor);
      }

      Integer textColor =
          ThemeLookup.IntBuilder.create(getContext()).withResId(R.color.game_action_count_badge_textColor)
              .getInteger();

      if (textColor != null) {
        countBadge.setTextColor(textColor);
      }
    } else {
      countBadge.setVisibility(View.GONE);
    }

    setupBottomBar(view);
  }
}
