/*
 * Asks the user to connect a social network for schedule sharing, then runs that connection and an
 * optional post prompt. The connect button leads to activateShareMySchedule, which needs internet,
 * shows a blocking loading dialog, and either starts login or calls checkShareStatus directly. The
 * login success callback does nothing; instead, onAttendeeLogin, an Otto subscriber, calls
 * checkShareStatus on the login event. checkShareStatus closes the loading dialog and, on success,
 * showSharePrompt offers once to post through the tracking handler.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.mvp.ActivityBinder;
import com.pritelor.core.sharing.LinkedInSocial;
import com.pritelor.core.util.ResourceUtil;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.fragments.dialogs.ProgressDialogFragment;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.callbacks.SyncResultCallback;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;

/**
 * Share your schedule consent fragment
 */
public class ShareMyScheduleFragment extends AbstractScreenFragment {

    /**
     * One dialog instance, created lazily in showLoadingDialog and reused across attempts.
     */
    private ProgressDialogFragment loadingDialog;

    private final static String TAG = "de";

    /**
     * Preference key marking that the post prompt has already been shown; only its presence is
     * checked.
     */
    String popupShownKey = "pref_post_popup_shown";

    /**
     * Routed through Util.runOnMainThread so the login and register callbacks can call it; does
     * nothing if the dialog was never created.
     */
    private void dismissLoadingDialog() {
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Non-cancelable, so the user cannot dismiss it while a login or register call is pending.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogFragment();
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show(getActivity().getSupportFragmentManager(), "loading_dialog");
    }

    private void showSharePrompt() {
        Logger.debug(TAG, "onShareMyScheduleEnabled");

        final FragmentActivity activity = getActivity();

        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // Posts ActivityBinder.Flag(true) on every successful check, before any of the
                // prompt conditions are tested.
                EventHub.BusProvider.getBus().post(new ActivityBinder.Flag(true));

                final UserPrefs prefs = UserPrefs.getDefault();
                // The prompt appears only when config enables it and the key has never been
                // stored; storing 1 afterwards stops it from appearing again.
                if (AppConfig.isShareMyScheduleShowPrompt()) {
                    if (!prefs.contains(popupShownKey)) {
                        View layout = View.inflate(Controller.getContext(),
                                ResourceUtil.getIntSetting("layout", "share_my_sched_activated_prompt"),
                                null);

                        // Title text and colors keep the layout's own values when the localized
                        // string is empty or the theme color is missing.
                        TextView title = (TextView) layout.findViewById(R.id.tv_title);
                        String titleStr = LocalizedStrings.getShareScheduleActivatedTitle();
                        if (!TextUtils.isEmpty(titleStr)) {
                            title.setText(titleStr);
                        }
                        Integer titleColor = ThemeLookup.IntBuilder.create(activity)
                                .withResId(R.color.share_my_sched_activated_prompt_title)
                                .getInteger();
                        if (titleColor != null) {
                            title.setTextColor(titleColor);
                        }

                        Integer messageColor = ThemeLookup.IntBuilder.create(activity)
                                .withResId(R.color.share_my_sched_activated_prompt_subtitle)
                                .getInteger();
                        if (messageColor != null) {
                            TextView message = (TextView) layout.findViewById(R.id.tv_subtitle);
                            message.setTextColor(messageColor);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        builder.setView(layout);
                        builder.setPositiveButton(Controller.getContext().getString(R.string.skip),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        int resId;
                        // The post button label depends on whether the tracking handler is
                        // LinkedInSocial; every other handler gets the facebook string.
                        if (ProductBase.getInstance().createTrackingHandler() instanceof LinkedInSocial) {
                            resId = R.string.share_my_sched_activated_post_to_linkedin;
                        } else {
                            resId = R.string.share_my_sched_activated_post_to_facebook;
                        }

                        builder.setNegativeButton(LocalizedStrings.getShareScheduleActivatedPostText(resId),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        FinishCallback complete = new FinishCallback() {
                                            @Override
                                            public void onFinish(Boolean success) {

                                                // A null result shows nothing; true and false each
                                                // show their own toast.
                                                if (success != null) {
                                                    int msgId;
                                                    if (success) {
                                                        msgId = R.string.share_my_sched_post_success;
                                                        MessageFactory.createToast()
                                                                .setTextRes(msgId)
                                                                .show();
                                                    } else {
                                                        msgId = R.string.share_my_sched_post_fail;
                                                        MessageFactory.createToast()
                                                                .setTextRes(msgId)
                                                                .show();
                                                    }
                                                }

                                            }
                                        };
                                        // The dialog is dismissed right after bindRequest starts,
                                        // without waiting for its callback.
                                        ProductBase.getInstance().createTrackingHandler().bindRequest(activity, complete);
                                        dialog.dismiss();
                                    }
                                });

                        builder.create();
                        builder.show();

                        // Stored as soon as the dialog is shown, whichever button is pressed
                        // later.
                        prefs.putInt(popupShownKey, 1);
                    }
                }
            }
        });
    }

    private void activateShareMySchedule() {

        // When requireInternet returns false, nothing happens and no loading dialog appears.
        if (ApiAuth.requireInternet()) {


            showLoadingDialog();
            if (!AttendeeApi.getInstance().isLoggedIn()) {
                AttendeeApi.getInstance()
                        .startLoginFlow(getActivity(), new AttendeeApi.LoginCallback() {
                            @Override
                            public void onFailure() {
                                dismissLoadingDialog();
                            }

                            // Left empty, so the loading dialog stays up; it is closed later by
                            // checkShareStatus when onAttendeeLogin runs.
                            @Override
                            public void onSuccess(boolean ok) {

                            }

                            @Override
                            public void onCancelled() {
                                dismissLoadingDialog();
                            }
                        });
            } else {
                checkShareStatus();
            }
        }
    }

    private void checkShareStatus() {

        // The loading dialog is dismissed for every result, and the rest is skipped once the
        // fragment is detached. A false result shows the message only if it is non-empty; a null
        // result shows nothing.
        ProductBase.getInstance().createTrackingHandler().register(new SyncResultCallback() {
            @Override
            public void onResult(Boolean success, String message) {
                dismissLoadingDialog();
                if (getActivity() != null) {
                    if (success != null) {
                        if (success) {
                            showSharePrompt();
                        } else {
                            if (!TextUtils.isEmpty(message)) {
                                MessageFactory.createToast()
                                        .setText(message).show();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View connectLayout = inflater.inflate(
                ResourceUtil.getIntSetting("layout", "fragment_share_my_sched_activate"),
                container,
                false);

        // The tracking handler's name selects the localized title, subtitle and button text.
        String network = ProductBase.getInstance().createTrackingHandler().getName();

        TextView title = connectLayout.findViewById(R.id.title);
        title.setText(LocalizedStrings.getConnectTextForNetwork(network));

        TextView subTitle = connectLayout.findViewById(R.id.subtitle);
        subTitle.setText(LocalizedStrings.getSeeWhosHereText(network));

        Button btn = connectLayout.findViewById(R.id.connect);
        btn.setText(LocalizedStrings.getConnectButtonTitle(network));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateShareMySchedule();
            }
        });
        return connectLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * Otto subscription: a login event runs the status check, which also closes the loading dialog
     * opened in activateShareMySchedule.
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginStateEvent event) {
        checkShareStatus();
    }

    @Override
    public boolean usesBusOnResume() {
        return true;
    }
}
