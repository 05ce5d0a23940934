/*
 * Shows the game screen: a tab pager filled with sections from GameApi, a header child fragment,
 * and ways to enter a game code, either typed into a dialog or read by the barcode scanner after a
 * camera permission check. AppConfig flags and the attendee's login state decide whether code
 * entry appears as a floating menu or as a bottom bar item, and what else the bar offers. Entered
 * codes go to GameApi as a tracked action, and a success reloads the sections. The fragment
 * registers on the event bus in onViewCreated and unregisters in onDestroyView; login and profile
 * events rebuild the controls, and tab events swap the adapter's tabs. The camera request uses
 * code 8, which onRequestPermissionsResult answers by retrying the scan.
 */
package com.selbero.azimov.game;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.Logger;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.callback.ActionCallback;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.BottomBarItem;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.fragments.SettingsFragment;
import com.selbero.azimov.fragments.TabPagerFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.permission.ConfirmDialogHelper;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.BottomBarUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.BottomBarView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Fragment that shows tabbed game sections and a header.
 */
public class GameFragment extends TabPagerFragment {

    /**
     * Sections from GameApi, loaded before the adapter is built and again on each refresh;
     * onGameTabsUpdated works from the event's own list instead of this field.
     */
    private ArrayList<GameTab> tabs;
    /**
     * Set only in createAdapter; onGameTabsUpdated relies on it having run first.
     */
    private GameTabPagerAdapter tabAdapter;
    /**
     * One camera permission wrapper is reused for the check, the request with code 8 and the
     * handling of its result.
     */
    private PermissionRequest cameraPermission = new PermissionRequest(Manifest.permission.CAMERA);
    /**
     * Starts true. onStart() sets it false and onStop() sets it back to true. startBarcodeScan reads
     * it on the main thread.
     */
    private boolean stopped = true;


    /**
     * Change the color of the floating action button
     *
     * @param menu menu
     */
    private void applyMenuColors(final FloatingActionsMenu menu) {
        Integer color;

        // Resolves the theme colour; a null result leaves the menu's current colour as it is.
        color = ThemeLookup.IntBuilder.create(getActivity())
                .withResId(R.color.game_add_menu_bgColor)
                .getInteger();

        // update the value
        if (color != null) {
            try {
                // The colour is written into the menu's field by name through reflection; if the
                // field does not exist or cannot be set, the exception is logged and the menu
                // keeps its colour.
                Field f = menu.getClass().getDeclaredField("mAddButtonColorNormal");
                f.setAccessible(true);
                f.setInt(menu, color);
            } catch (Exception e) {
                Logger.logError(this, Logger.getCallerMethodName(), e);
            }
        }

        // pressed
        color = ThemeLookup.IntBuilder.create(getActivity())
                .withResId(R.color.game_add_menu_bgColor_pressed)
                .getInteger();

        // update the value
        if (color != null) {
            try {
                // Same reflective write for the pressed state; each colour succeeds or fails on
                // its own, so one can apply while the other does not.
                Field f = menu.getClass().getDeclaredField("mAddButtonColorPressed");
                f.setAccessible(true);
                f.setInt(menu, color);
            } catch (Exception e) {
                Logger.logError(this, Logger.getCallerMethodName(), e);
            }
        }

    }

    /**
     * Submit the code
     *
     * @param code code
     */
    private void submitCode(String code) {
        // The payload holds a single entry under "code", e.g. {code=ABC123} for the input ABC123.
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);

        // Being offline only triggers a warning toast; the tracking call below is still made.
        if (!ApiAuth.isOnline()) {
            MessageFactory.createToast()
                    .setText(LocalizedStrings.getGameScannerOfflineMessage())
                    .show();
        }

        // success is a nullable Boolean: true reloads the sections, while false or null leave them
        // as they are.
        GameApi.getInstance().trackWithCallback(GameActionType.CODE, map, new ActionCallback<String>() {
            @Override
            public void onResult(Boolean success, String error) {
                if (success != null && success) {
                    // refresh
                    GameApi.getInstance().getSections();
                }

                // show a message
                if (!TextUtils.isEmpty(error)) {
                    // Any non-empty error text is shown as it stands, even after a success.
                    final MessageBuilder builder = success != null && success
                            ? MessageFactory.createToast().setText(error)
                            : MessageFactory.createToast().setText(error);

                    builder.show();
                } else if (success != null && !success) {
                    // Reached only for an explicit false with empty error text; a null success
                    // with no text shows no message.
                    MessageFactory.createToast()
                            .setTextRes(R.string.generic_error_msg)
                            .show();
                }
            }
        });
    }

    /**
     * Start the barcode scanner
     */
    private void startBarcodeScan() {
        // check for permission
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // Posted to the main looper, so the stopped check and the permission check run after
            // the current message, whether the call came from a tap or from a permission result.
            @Override
            public void run() {
                // Checked when the posted runnable runs, not when startBarcodeScan is called.
                // Nothing happens while stopped is true.
                if (stopped) {
                    return;
                }

                // The permission is checked on every attempt, so one revoked in system settings is
                // caught on the next tap.
                if (cameraPermission.isGranted()) {
                    String title = getString(R.string.game_add_scan_message);
                    // The scanner is opened through a navigation action carrying the prompt text.
                    Nav nav = new Nav("/barcode_scanner");
                    nav.setMessage(title);

                    ActionDispatcher.post(nav);
                } else {
                    // Shows a rationale first when the system asks for one, otherwise requests
                    // directly; either way the answer returns to this fragment under code 8.
                    cameraPermission.request(R.string.error_message_camera_qr_reader, GameFragment.this, 8);
                }
            }
        });
    }

    /**
     * Reload the fragment contents
     */
    private void refreshViews() {
        // Reloads the sections first so the pager setup sees the fresh list, then reapplies the
        // FAB and bottom bar rules, which both depend on login state.
        final View v = getView();
        tabs = GameApi.getInstance().getSections();
        setupViews(v);
        setupFabMenu(v);
        setupBottomBar(v);
    }

    /**
     * Determine if the leaderboard can be shown
     *
     * @return state
     */
    private boolean canShowLeaderboard() {
        // The leaderboard flag must be on, plus either the force flag or the attendee_list
        // feature; e.g. enabled=true, force=false and the feature off gives false.
        return AppConfig.isActionsEnableLeaderboard() && (AppConfig.isActionsForceLeaderboardEnabled()
                || FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.attendee_list));
    }

    /**
     * Ask to enable sharing, then show the leaderboard
     */
    private void showLeaderboard() {
        ConfirmDialogHelper confirm = new ConfirmDialogHelper();

        confirm.showConfirmDialog(LocalizedStrings.getNoPermissionMessage(), this, new ConfirmDialogHelper.ConfirmCallback() {
            @Override
            public void onConfirmed(boolean allowSharing) {
                // Opt-out is stored as the negation of the answer: allowSharing=true stores
                // opt-out false.
                SyncPrefs.setAttendeeListOptOut(!allowSharing);

                SettingsFragment.setSharingEnabled(allowSharing, new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the completion runnable, so navigation waits until
                        // setSharingEnabled has finished and is skipped if the list still reports
                        // disabled.
                        if (AttendeeApi.getInstance().isAttendeeListEnabled()) {
                            // go to the leaderboard
                            ActionDispatcher.post(Nav.forPath("/leaderboard"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Determine if the user is logged in
     *
     * @return state
     */
    private boolean isAttendeeLoggedIn() {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    /**
     * Show the manual entry dialog
     */
    private void showManualEntryDialog() {
        // text box
        final EditText editText = new EditText(getActivity());
        editText.setHint(LocalizedStrings.getScanManualPromptHint());

        new AlertDialog.Builder(getActivity())
                .setTitle(LocalizedStrings.getScanManualPromptMessage())
                .setView(editText)
                .setPositiveButton(R.string.game_add_manual_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // get the code and submit
                        final String code = editText.getText().toString();
                        // The text is submitted exactly as typed, including an empty string;
                        // nothing here trims or checks it.
                        submitCode(code);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Setup bottom bar
     *
     * @param v view
     */
    private void setupBottomBar(final View v) {
        final BottomBarView bottomBar = BottomBarUtils.findBottomBar(v, R.id.bbv_bottom_bar);

        // Layouts without the bar get null from the lookup, and nothing else is done.
        if (bottomBar == null) {
            return;
        }

        // remove all
        bottomBar.removeAllBarViews();

        // The bar is emptied first because this runs again on every login and profile event;
        // logged-out users get a hidden bar and therefore no code entry from it.
        if (!isAttendeeLoggedIn()) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.applyColors();

            // Each block below adds one item when its condition holds, so the bar can carry zero
            // to three items.
            if (AppConfig.isActionsEnableRules()) {

                // rules
                new BottomBarItem.Builder(getString(R.string.game_rules), null)
                        .setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActionDispatcher.post(new Nav("/game_rules"));
                            }
                        })
                        .setBottomBar(bottomBar)
                        .build();
            }

            // game entry
            if (AppConfig.isActionsShowScanButtonInBottomBar() && AppConfig.isActionsShowScanButtonOnMain()) {
                // enter code
                new BottomBarItem.Builder(getString(R.string.game_enter_button_title), null)
                        .setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This item appears only when both scan flags are on, which is
                                // exactly the case where setupFabMenu hides the FAB, so code entry
                                // is offered in only one place.
                                showManualEntryDialog();
                            }
                        })
                        .setBottomBar(bottomBar)
                        .build();
            }

            // The leaderboard item appears whenever it may be shown; the tap handler then decides
            // between navigating and asking for sharing first.
            if (canShowLeaderboard()) {
                // leaderboard
                new BottomBarItem.Builder(getString(R.string.game_leaderboard), null)
                        .setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // check for priv
                                if (AppConfig.isActionsForceLeaderboardEnabled() || AttendeeApi.getInstance().isAttendeeListEnabled()) {
                                    // Navigates at once if the leaderboard is forced or the
                                    // attendee list is already enabled; otherwise showLeaderboard
                                    // asks for sharing first.
                                    ActionDispatcher.post(new Nav("/leaderboard"));
                                } else {
                                    showLeaderboard();
                                }
                            }
                        })
                        .setBottomBar(bottomBar)
                        .build();
            }

        }
    }

    /**
     * Tint floating button
     *
     * @param button button
     */
    private void tintFloatingButton(View button) {
        // Views of another type, including a null from findViewById, are left unchanged.
        if (button instanceof FloatingActionButton) {
            FloatingActionButton b = (FloatingActionButton) button;

            // normal
            Integer color = ThemeLookup.IntBuilder.create(getActivity())
                    .withResId(R.color.game_add_menu_bgColor)
                    .getInteger();

            // update the value
            if (color != null) {
                b.setColorNormal(color);
            }

            // pressed
            color = ThemeLookup.IntBuilder.create(getActivity())
                    .withResId(R.color.game_add_menu_bgColor_pressed)
                    .getInteger();

            // update the value
            if (color != null) {
                b.setColorPressed(color);
            }
        }
    }

    /**
     * Setup the FAB menu
     *
     * @param v view
     */
    private void setupFabMenu(final View v) {
        // determine if we should show
        boolean showFab = AppConfig.isActionsShowScanButtonOnMain() && !AppConfig.isActionsShowScanButtonInBottomBar() && isAttendeeLoggedIn();

        // add button
        final FloatingActionsMenu menu = (FloatingActionsMenu) v.findViewById(R.id.game_add_menu_btn);

        // vis
        menu.setVisibility(showFab ? View.VISIBLE : View.GONE);

        // apply colors
        applyMenuColors(menu);

        // get expand button
        View expand = menu.findViewById(R.id.fab_expand_menu_button);
        // The menu's own expand button gets the same theme colours as the menu items.
        tintFloatingButton(expand);

        // get input methods
        JSONArray methods = AppConfig.getGameCodeInputMethods();

        // determine how to setup fab
        if (methods != null && methods.length() == 1) {
            // single method
            String input = methods.optString(0);

            // With exactly one configured method, the expand button is given that action: ["scan"]
            // makes a tap start the scanner, ["manual"] opens the dialog, and any other single
            // value shows only a no-input-methods toast.
            View.OnClickListener listener;

            if ("manual".equals(input)) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showManualEntryDialog();
                    }
                };
            } else if ("scan".equals(input)) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startBarcodeScan();
                    }
                };
            } else {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageFactory.createToast()
                                .setTextRes(R.string.game_no_input_methods)
                                .show();
                    }
                };
            }

            // setOnClickListener replaces any earlier click handler on the expand button, so in
            // this mode a tap runs the chosen action.
            expand.setOnClickListener(listener);
        } else {
            // setup items
            // scan button
            View scanButton = v.findViewById(R.id.game_add_scan_btn);

            // tint
            tintFloatingButton(scanButton);

            // A null array, an empty one, or two or more entries all land in this branch, and both
            // items are wired whatever the array lists.
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu collapses before the action so it is not left open behind the
                    // scanner or dialog.
                    menu.collapse();
                    startBarcodeScan();
                }
            });

            // manual button
            FloatingActionButton manualButton = (FloatingActionButton) v.findViewById(R.id.game_add_manual_btn);
            tintFloatingButton(manualButton);

            manualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.collapse();
                    showManualEntryDialog();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A code left under pref_scanner_code is submitted once here; the key is removed
        // afterwards either way, so a blank value is cleared without being sent and a real one is
        // not sent again on the next resume.
        final String savedCode = UserPrefs.getDefault().getString("pref_scanner_code", "");

        if (Util.isNotBlank(savedCode)) {
            submitCode(savedCode);
        }

        UserPrefs.getDefault().remove("pref_scanner_code");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 8, the one startBarcodeScan's request uses, is handled; a grant retries the
        // scan, while a denial or an empty result array shows the snackbar that links to app
        // settings.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // see what request we got
        if (requestCode == 8) {
            // check for the permission
            if (cameraPermission.isGrantedResult(grantResults)) {
                // re start
                startBarcodeScan();
            } else {
                // not yet unblocked
                cameraPermission.requestLegacy(getActivity(), requestCode);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loaded before the superclass call because createAdapter hands this list to the adapter.
        tabs = GameApi.getInstance().getSections();

        super.onViewCreated(view, savedInstanceState);

        // add the header
        GameHeaderFragment header = new GameHeaderFragment();

        // replace
        getChildFragmentManager().beginTransaction()
                .replace(R.id.game_header, header)
                .commit();

        setupFabMenu(view);
        setupBottomBar(view);

        // determine if we have bluetooth module active
        if (isAttendeeLoggedIn() && ProductBase.getInstance().getComponent(BeaconComponent.class).getBeaconDelegateManager().isEnabled()) {
            // Tracked on every view creation while logged in with the beacon delegate enabled, so
            // recreating the view tracks it again.
            GameApi.getInstance().track(GameActionType.ENABLE_BLUETOOTH);
        }

        // subscribe
        BusProvider.register(this);
    }

    @Override
    protected PagerAdapter createAdapter() {
        // The adapter is kept so onGameTabsUpdated can change its tabs later; it starts with the
        // list loaded in onViewCreated.
        tabAdapter = new GameTabPagerAdapter(getChildFragmentManager(), tabs);
        return tabAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        stopped = true;
    }

    @Override
    public void onDestroyView() {
        // unsubscribe
        BusProvider.unregister(this);

        // Unregistering mirrors the registration in onViewCreated, so the refresh handlers stop
        // receiving events once the view is torn down.
        super.onDestroyView();
    }

    // LISTENERS //

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginStateEvent event) {
        // Login and logout both rebuild the FAB and the bottom bar, whose visibility depends on
        // login state.
        refreshViews();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.ProfileChangedEvent event) {
        // Profile changes take the same full rebuild path as login.
        refreshViews();
    }

    @Subscribe
    public void onGameTabsUpdated(GameTabsEvent event) {
        // This local list shadows the field, which keeps its earlier value until refreshViews or
        // onViewCreated reloads it.
        final ArrayList<GameTab> tabs = event.getTabs();
        tabAdapter.setTabs(tabs);

        // show the tab strip only with more than one tab
        tabStrip.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);

        // update the tabs
        tabStrip.notifyDataSetChanged();
        // Both the strip and the adapter are notified so that the tab titles and the pages match
        // the new list.
        tabAdapter.notifyDataSetChanged();
    }
}
