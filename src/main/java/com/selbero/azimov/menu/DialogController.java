/*
 * Builds logout and progress dialog fragments, shows them through the event bus, reacts to alert
 * clicks, and runs the OAuth login that LinkedIn.createService sets up. The static factories post
 * each dialog wrapped in a LabelledTarget. A controller registered on the bus between onStart and
 * onDestroy receives it in onAttachDialog and adds it to the activity's fragment manager under its
 * label, so dialogs appear only while some controller is registered. The login flow makes its
 * network calls on worker threads, shows the OAuth dialog on the main thread, and reports to the
 * holder's FinishCallback with true, false or null.
 */
package com.selbero.azimov.menu;


import com.selbero.azimov.R;
import android.os.Bundle;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.filter.LabelledTarget;
import com.selbero.azimov.filter.FilterRule;
import com.selbero.azimov.filter.TargetHolder;
import com.selbero.azimov.annotation.SourceAnnotation;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.navigation.events.LoginSuccessEvent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.LinkedIn;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.OAuthDialog;
import com.selbero.azimov.fragments.dialogs.LogoutDialogFragment;
import com.selbero.azimov.fragments.dialogs.ProgressDialogFragment;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.util.feedback.MessageFactory;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.squareup.otto.Subscribe;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class DialogController implements LifecycleListener {

	/**
	 * Indicates the different kind of alerts
	 * 
	 */
	public enum AlertKind {
		NO_ACTION, action, LEADS_LOGOUT;
	}

	/**
	 * The activity
	 */
	private volatile FragmentActivity activity;

	/**
	 * Constructor
	 */
	
	
	public DialogController(FragmentActivity activity) {
		super();
		this.activity = activity;
	}
	
	
	/**
	 * Show the loading dialog
	 * 
	 * @return the dialog
	 */
	public static DialogFragment showLoadingDialog() {
		// An empty message and icon 0 request a bare loading dialog, shown under the tag "loading"
		// once a registered controller handles the posted target.
		return showProgressDialog("", 0);
	}

	/**
	 * Show the logout dialog
	 */
	public static DialogFragment showLogoutDialog(boolean isDb) {
		return createLogoutDialog(isDb, null, false);
	}

	/**
	 * Create the logout dialog
	 * 
	 * @param isDb
	 *            if the multiDb option is enabled
	 * @param text
	 *            the message
	 * @param defer
	 *            if we should defer showing the next activity
	 * @return the dialog
	 */
	public static DialogFragment createLogoutDialog(boolean isDb, String text,
			boolean defer) {
		LogoutDialogFragment dialog = new LogoutDialogFragment();
		Bundle args = new Bundle();
		// Only flags that are set are stored, so the fragment must treat a missing key as false.
		// With isDb false, text null and defer false, as from showLogoutDialog, the bundle stays
		// empty and no arguments are attached at all.
		if (isDb) {
			args.putBoolean("is_multi_event", true);
		}
		if (text != null) {
			args.putString("message_text", text);
		}
		if (defer) {
			args.putBoolean("defer_navigation", true);
		}
		if (!args.isEmpty()) {
			dialog.setArguments(args);
		}
		// Posting it as a LabelledTarget means onAttachDialog(LabelledTarget) adds it with the tag
		// "logout". The returned instance is the one that gets shown.
		BusProvider.post(new LabelledTarget(dialog, "logout"));
		return dialog;
	}

	/**
	 * Show the progress dialog
	 * 
	 * @param message
	 *            the message
	 * @param icon
	 *            the icon
	 * @return the dialog
	 */
	public static ProgressDialogFragment showProgressDialog(String message,
			int icon) {
		ProgressDialogFragment dialog = createProgressDialog(message, icon);
		BusProvider.post(new LabelledTarget(dialog, "loading"));
		return dialog;
	}

	/**
	 * Create the progress dialog
	 * 
	 * @param message
	 *            the message
	 * @param icon
	 *            the icon
	 * @return the progress dialog fragment
	 */
	public static ProgressDialogFragment createProgressDialog(String message,
			int icon) {
		ProgressDialogFragment dialog = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		// The icon id is keyed by the SourceAnnotation class name, so the fragment must read it
		// back with that same key.
		args.putInt(SourceAnnotation.class.getName(), icon);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onStop() {
		// nothing
	}

	@Override
	public void onCreate(Bundle state) {
		// nothing
	}

	@Override
	public void onSaveState(Bundle outState) {
		// nothing
	}

	@Override
	public void onRestoreState(Bundle state) {
		// nothing
	}

	@Override
	public void onResume() {
		// nothing
	}

	@Override
	public void onPause() {
		// nothing
	}

	@Override
	public void onStart() {
		// Dialogs posted outside the window from onStart to onDestroy are not attached by this
		// controller.
		BusProvider.register(this);
	}

	@Override
	public void onDestroy() {
		BusProvider.unregister(this);
	}

	@Override
	public void onFinish() {
		// nothing
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Handle a click on an alert
	 * 
	 * @param rule
	 *            the rule indicating the dialog type and the polarity of the click
	 */
	@Subscribe
	public void onAlertClicked(FilterRule rule) {
		// Only a positive click on a LEADS_LOGOUT alert does anything: it stores the flag that
		// suppresses the leads prompt, then logs out. NO_ACTION, action and negative clicks fall
		// through.
		switch (rule.filter) {
			case LEADS_LOGOUT:
				if (rule.polarity.equals(FilterRule.Polarity.POSITIVE)) {
					UserPrefs pref = UserPrefs.getDefault();
					pref.putBoolean("prefs_ignore_leads_prompt", true);
					AttendeeApi.getInstance().logout(activity);
				}
		}
	}

	/**
	 * Attach the logout dialog
	 * 
	 * @param dialog
	 *            the dialog
	 */
	@Subscribe
	public void onAttachDialog(LogoutDialogFragment dialog) {
		// commitAllowingStateLoss lets the dialog be added after the activity has saved its state,
		// where a plain commit would throw. The dialog may then be missing after a restore.
		activity.getSupportFragmentManager().beginTransaction().add(dialog, "logout").commitAllowingStateLoss();
	}

	/**
	 * Show a dialog when requested
	 * 
	 * @param dialog
	 *            the dialog
	 */
	@Subscribe
	public void onAttachDialog(LabelledTarget dialog) {
		// Uses the label as the fragment tag, for example "loading" or "logout", with the same
		// commit that tolerates state loss.
		activity.getSupportFragmentManager().beginTransaction().add(dialog.target, dialog.label).commitAllowingStateLoss();
	}

	@Subscribe
	public void onLinkedInLogin(final TargetHolder holder) {
		// Fetching the request token is a network call, so the first step runs on a new thread
		// rather than on the thread that delivered the bus event.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final FinishCallback finishCallback = holder
						.getTarget();

				final OAuthService service = LinkedIn.createService();

				Token requestToken;

				try {
					requestToken = service.getRequestToken();
				} catch (OAuthException e1) {
					e1.printStackTrace();
					// A message containing timestamp_refused adds a toast asking the user to check
					// the device time. Any failure here ends the flow with false before a dialog
					// is shown.
					if (e1.getMessage() != null
							&& e1.getMessage().contains("timestamp_refused")) {
						MessageFactory.createToast().setTextRes(
								R.string.dialog_linkedin_check_device_time).show();
					}
					finishCallback.onFinish(false);
					return;
				}

				final String url = service.getAuthorizationUrl(requestToken);

				// The OAuth dialog is a view and must be built on the main thread.
				Util.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						OAuthDialog dialog = new OAuthDialog(activity,
								url, "http://oauth-callback.example", new OAuthDialog.OAuthCallback() {

									@Override
									public void onFailure(String error) {
										if (error != null
												&& error.equals("timestamp_refused")) {
											MessageFactory
													.createToast()
													.setTextRes(R.string.dialog_linkedin_check_device_time)
													.show();
										}
										finishCallback.onFinish(false);
									}

									@Override
									public void onCancelled() {
										// null, as opposed to false, tells the callback that the
										// user cancelled rather than that the login failed.
										finishCallback.onFinish(null);
									}

									@Override
									public void onSuccess(String token,
											final String verifier) {
										// An empty verifier means no grant came back, which counts
										// as a failure. Otherwise the token exchange is another
										// network call, so it gets its own thread.
										if (!TextUtils.isEmpty(verifier)) {
											new Thread(new Runnable() {

												@Override
												public void run() {
													Verifier v = new Verifier(
															verifier);
													Token accessToken;
													try {
														accessToken = service
																.getAccessToken(requestToken, v);
													} catch (OAuthException e) {
														e.printStackTrace();
														finishCallback.onFinish(false);
														return;
													}
													// The access token is saved before both the callback
													// and the LoginSuccessEvent, so listeners of either
													// can already use it. Connections are shared only
													// when AppConfig enables it.
													LinkedIn.saveAccessToken(accessToken);
													finishCallback.onFinish(true);
													BusProvider
															.post(new LoginSuccessEvent(
																	true));
													if (AppConfig
															.isRecommendedLinkedIn()) {
														LinkedIn.shareConnections();
													}
												}
											}).start();
										} else {
											finishCallback.onFinish(false);
										}
									}

								});
						dialog.show();
					}

				});
			}
		});
		thread.start();
	}
}
