/*
 * Collects static helpers used across the app: pixel and density conversions, package and version
 * lookups, intent builders for the browser, dialer, mail, SMS, store listing and PDF viewer,
 * JSON-to-collection parsing, master/detail pane checks, a Bluetooth enable flow, and main-thread
 * dispatch. Most helpers read resources through Controller.getContext(), so that context must be
 * available before they are called. Shared state is limited to two static fields: a cached install
 * identifier and a forced dual-pane flag. The nested LinkOpener builder is the routing point for
 * links. It sends each link to in-app navigation, mail, the external browser, a PDF download or an
 * in-app web view, and it reuses the browser, mail and PDF helpers defined here.
 */
package com.selbero.azimov.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.AppConfig;
import com.pritelor.core.account.SyncState;
import com.pritelor.core.account.UserSyncManager;
import com.pritelor.core.app.AppInfo;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.ProductBase;
import com.pritelor.push.PushComponents;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.FileCacher;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.data.bus.Flag;
import com.selbero.azimov.dialogs.MarketPrompt;
import com.selbero.azimov.fragments.NavigableFragment;
import com.selbero.azimov.fragments.WebViewFragment;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.listeners.ProgressListener;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * General utility methods for the app
 */
public class Util {

    /**
     * Cache for getUniqueId. It is filled on the first call and then kept for the life of the
     * process; access goes through the synchronized static method, so the class lock guards it.
     */
    private static String uniqueId;
	/**
	 * Forced dual-pane flag. Only setDualPane writes it and only isDualPaneForced reads it;
	 * isDualPane works from resources and layout and does not consult it.
	 */
	private static boolean dualPane;

    /**
     * Divides by scaledDensity, which includes the user's font-size setting. Example: 30 px with a
     * scaledDensity of 1.5 gives 20.
     */
    public static float toSp(float px) {
        float scaledDensity = Controller.getContext().getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Falls back to 0 when the package manager cannot find the app's own package, so callers
     * cannot tell a failed lookup from a real code of 0.
     */
    public static int getVersionCode() {
        PackageManager packageManager = Controller.getContext().getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(Controller.getContext()
                            .getPackageName(),
                    0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.debug("UTIL", "getVersionCode " + ex.getMessage());
        }
        return versionCode;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. Example:
     * 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, which becomes 8 rather than 7.
     */
    public static int dpToPx(int dp) {
        float density = Controller.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns null whenever getFileUri yields no URI for the temp file, so callers must check the
     * result before starting it.
     */
    public static Intent createImageCaptureIntent(Context context, File tempImage) {
        Intent i = null;
        Uri uri = getFileUri(context, tempImage);
        if (uri != null) {

            i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            i.putExtra( "return-data", true);
            // setFlags replaces any flags on the intent with the single URI grant given here,
            // rather than adding to them.
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return i;
    }

	@Deprecated
    public static Class<?> resolveClass(String key, Class defaultClz) {
		final String className = Settings.getString(key);
		if (!TextUtils.isEmpty(className)) {
			return loadClass(className);
        }
		return defaultClz;
    }

	@Deprecated
	public static Class<?> loadClass(String s) {
		// Empty or null names return null without attempting a lookup; an unknown class is logged
		// and also yields null.
		if (TextUtils.isEmpty(s)) {
			return null;
		}

		Class <?> resolved = null;
		try {
			resolved = Class.forName(s);
		} catch (ClassNotFoundException e) {
			Logger.error("UTIL", "Class " + s + " not found");
		}
		return resolved;
	}

    /**
     * Reads the identifier from its own preferences file on first use and creates a random UUID
     * when none is stored. Synchronization keeps two threads from generating different ids on the
     * first call. apply() writes asynchronously, but the cached static value is what later calls
     * return.
     */
    public synchronized static String getUniqueId(Context context) {
        if (uniqueId == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("PREF_UNIQUE_ID",
                    Context.MODE_PRIVATE);
            uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("PREF_UNIQUE_ID", uniqueId);
                editor.apply();
            }
        }
        return uniqueId;
    }

    public static String withHttpScheme(String str) {
        String result = str;
        if (str != null && !(str.startsWith("http://") || str.startsWith("https://") || str.startsWith("file://"))) {
            result = "http://" + str;
        }
        return result;
    }

    /**
     * Joins names with commas and puts the localized "and" word before the last name. Example: A,
     * B, C gives "A,B and C"; a single name gives just "A"; two names give "A and B"; an empty
     * list gives "".
     */
    public static String joinNames(List<EventAttendee> attendees) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < attendees.size(); i++) {
            EventAttendee a = attendees.get(i);

            // The i != 0 test keeps a single attendee from being preceded by the connective. The
            // else-if adds a comma only after something has already been written.
            if (i != 0 && i == attendees.size() - 1) {
                result.append(" ");
                result.append(Controller.getContext().getString(R.string.and));
                result.append(" ");
            } else if (result.length() > 0) {
                result.append(",");
            }
            result.append(a.getName());
        }
        return result.toString();
    }

    // Parses an json array into a string list
    public static ArrayList<String> jsonToStringList(JSONArray array) throws JSONException {
        // getString converts non-string elements to text. Any element it cannot read raises a
        // JSONException, which propagates to the caller, so no partial list is returned.
        ArrayList<String> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getString(i));
        }
        return result;
    }

    // Parses an json array into a integer list
    public static ArrayList<Integer> jsonToIntList(JSONArray array) {
        // optInt turns unreadable elements into 0, so the result always has exactly as many
        // entries as the array. Example: ["3", "x", 4.9] gives [3, 0, 4].
        ArrayList<Integer> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            result.add(array.optInt(i));
        }
        return result;
    }

    // Parses a json array text into a string list; empty when the text is blank or not an array
    public static ArrayList<String> jsonToStringList(String json) {
        try {
            // Null or empty text becomes an empty JSONArray. Text that is not a JSON array throws,
            // and the catch turns that into a new empty mutable list.
            return jsonToStringList(TextUtils.isEmpty(json) ? new JSONArray() : new JSONArray(json));
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    // Parses a json array text into an integer list; empty when the text is blank or not an array
    public static ArrayList<Integer> jsonToIntList(String json) {
        try {
            // Same rules as the string variant: null, empty or non-array text gives a new empty
            // list, and bad elements become 0 through optInt.
            return jsonToIntList(TextUtils.isEmpty(json) ? new JSONArray() : new JSONArray(json));
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /**
     * optString renders numbers, booleans, nested objects and arrays as text. Key order is not
     * kept because the result is a HashMap.
     */
    public static Map<String, String> jsonToStringMap(JSONObject object) {
        Map<String, String> map = new HashMap<>(object.length());

        Iterator<?> keys = object.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();

            String value = object.optString(key);

            map.put(key, value);
        }

        return map;
    }

	// Creates the intersection of two sets
	public static <T> Set<T> intersect(Set<T> set1, Set<T> set2) {
		// Walks set1 and asks set2 for membership, so cost follows the size of set1 and equality
		// follows set2's contains rules. Both inputs are left unchanged and a new HashSet is
		// returned.
		Set<T> set = new HashSet<T>();

		for (T value : set1) {
			if (set2.contains(value)) {
				set.add(value);
			}
		}
		return set;
	}

    // Hides the keyboard
    public static void hideKeyboard(Activity activity, IBinder windowToken) {
        // A null activity makes this a no-op, since the input method service is looked up through
        // it.
        if(activity == null) {
            return;
        }
        InputMethodManager manager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(windowToken, 0);
    }

    // Hides the keyboard
    public static void hideKeyboard(Activity activity, View view) {
        // The view must be non-null; its window token tells the input method which window's
        // keyboard to close.
        IBinder windowToken = view.getWindowToken();
        hideKeyboard(activity, windowToken);
    }

    // Restarts an activity
    public static  void restartActivity(Activity activity, Class clz) {
        // Copies the current intent's data and extras into a new intent for clz, so the restarted
        // screen receives the same launch inputs, and then finishes this instance.
        final Intent intent = new Intent(activity, clz);
        intent.setData(activity.getIntent().getData());
        final Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.finish();
        activity.startActivity(intent);
    }

    public static void openStoreListing(final Activity activity, final String title) {
        // Builds a store URI for this app's own package and shows it through a chooser titled with
        // the given text.
        final Uri marketUri = Uri.parse("market://details?id=" + activity.getPackageName());
        final Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Turns bluetooth on and reports through the callback whether it ended up on or off
     */
    @SuppressLint("MissingPermission")
    public static void requestBluetoothEnable(final FinishCallback callback) {
        // Listens for adapter state broadcasts. STATE_TURNING_ON and STATE_ON report true;
        // STATE_OFF and STATE_TURNING_OFF report false. Any other state returns early and keeps
        // the receiver registered, so it waits for a decisive state.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra becomes Integer.MIN_VALUE, which matches no case and falls into
                // the default branch.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if (callback != null) {
                            callback.onFinish(false);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                    case BluetoothAdapter.STATE_ON:
                        if (callback != null) {
                            callback.onFinish(true);
                        }
                        break;
                    default:
                        return;
                }
                // Unregistering after a report means the callback fires at most once for each
                // registration.
                context.unregisterReceiver(this);
            }
        };
        // The receiver is registered before enabling starts, so a state change caused by enable()
        // cannot arrive before anything is listening.
        Controller.getContext().registerReceiver(receiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // The enable call runs on the secondary thread pool rather than on the calling thread; its
        // results are moved back to the main thread inside enableBluetooth.
        ThreadPools.getSecondary().execute(new Runnable() {
            @Override
            public void run() {
                enableBluetooth(receiver, callback);
            }
        });
    }

    /**
     * When the adapter is already on, or enable() refuses, the receiver is removed and the
     * callback gets alreadyOn on the main thread: true if Bluetooth was already on, false if the
     * request was refused. When enable() accepts, the receiver stays registered and reports later.
     * A missing adapter only unregisters the receiver.
     */
    private static void enableBluetooth(final BroadcastReceiver receiver, final FinishCallback callback) {
        try {
            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

            if (bluetoothAdapter != null) {
                final boolean alreadyOn = bluetoothAdapter.isEnabled();
                // Short-circuit evaluation means enable() is called only when the adapter is
                // currently off.
                if (alreadyOn || !bluetoothAdapter.enable()) {
                    Controller.getContext().unregisterReceiver(receiver);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish(alreadyOn);
                            }
                        }
                    });
                }
            } else {
                Controller.getContext().unregisterReceiver(receiver);
            }
        } catch (SecurityException e) {
            Logger.debug("UTIL", e.getMessage());
            Controller.getContext().unregisterReceiver(receiver);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyCancelled(callback);
                }
            });
        }
    }

    /**
     * Reports the "not enabled" outcome and tolerates a null callback.
     */
    private static void notifyCancelled(FinishCallback callback) {
        if (callback != null) {
            callback.onFinish(false);
        }
    }

    private static BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetooth = ((BluetoothManager) Controller.getContext().
                getSystemService(Context.BLUETOOTH_SERVICE));
        // Null when the device offers no Bluetooth system service.
        return bluetooth == null ? null : bluetooth.getAdapter();
    }

    @SuppressLint("MissingPermission")
    public static boolean isBluetoothEnabled() {
        boolean result = false;
        try {
            final BluetoothAdapter adapter = getBluetoothAdapter();
            if (adapter != null && adapter.isEnabled()) {
                result = true;
            }
        } catch (SecurityException e) {
            Logger.debug("UTIL", e.getMessage());
        }
        return result;
    }

    // Shows the keyboard
    public static void showKeyboard(Context context, View view) {
        // The view should be the one meant to receive input, because the input method attaches to
        // the focused view.
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, 1);
    }

    public static void openMapDirections(Context context, LatLng location,
                                         String locationString) {
        String loc;

        // Coordinates win unless the location is null or exactly (0, 0), which is treated as
        // unset. Example: (45.5, -73.6) becomes "45.5,-73.6"; otherwise the free-text
        // locationString is used as it is.
        if ((location != null) && (location.latitude != 0 || location.longitude != 0)) {
            loc = location.latitude + "," + location.longitude;
        } else {
            loc = locationString;
        }

        openUri(context, "http://maps.google.com/maps?daddr=" + loc);
    }

    /**
     * Opens an url
     */
    public static void openUrl(Context context, final String url) {
        openBrowser(context, url, true);
    }

    /**
     * Dial a number in the phone app
     */
    public static void dialNumber(Context context, final String title, final Uri numberUri) {
        Intent intent = new Intent(Intent.ACTION_DIAL, numberUri);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Play music, voice notes. audio in the device's app
     *
     * @param context Context
     * @param uri     the url of the resource to play
     * @param title   title for the providers
     */
    public static void playAudio(Context context, final String uri, final String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(uri), "audio/*");
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void openBrowser(Context context, String uri, boolean resolveScheme) {

        if(resolveScheme && uri != null &&
                uri.length() >= 4 && !uri.substring(0, 4).equalsIgnoreCase("http") &&
                !uri.startsWith(context.getString(R.string.app_url_scheme))) {
            uri = "http://" + uri;
        }

        // Every open is tracked as an analytics event named "Browser" followed by the final URI,
        // and this happens before the intent is started.
        ProductBase.getInstance().getAnalytics().track(new AnalyticsEvent("Browser" + uri));

        openUri(context, uri);
    }

    public static void openUri(Context context, String uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK lets callers pass an application or service context. If no app can handle the
        // URI, startActivity throws ActivityNotFoundException, which is not caught here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Dial a number in the phone app
     *
     * @param context Context
     * @param number  the number to dial
     * @param title   title for the chooser
     */
    public static void callNumber(Context context, final String number, final String title) {
        // Builds a tel: URI and hands it to dialNumber. ACTION_DIAL only pre-fills the dialer; it
        // does not place the call.
        dialNumber(context, title, Uri.parse("tel:" + number));
    }

    public static void sendEmail(Context context, String[] to, String subject, String body, File attach,
                                 String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // HTML is detected only when the body contains both <html> and </html>. Such a body is
        // sent as text/html, converted to styled text by Html.fromHtml.
        if (body != null && body.contains("<html>") && body.contains("</html>")) {
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        } else {
            intent.setType("plain/text");
            // For plain bodies the later setType call replaces the earlier one, so the intent goes
            // out as message/rfc822.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }

        if (attach != null) {

            Uri uri = Util.getFileUri(context, attach);
            // The attachment URI comes from getFileUri, which shares files under the app's data
            // directory through the FileProvider. The read grant that follows lets the chosen mail
            // app open it.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (TextUtils.isEmpty(chooserTitle)) {
            chooserTitle = context.getString(R.string.email);
        }
        // Both the mail intent and the chooser carry NEW_TASK, so a non-activity context works. An
        // empty title falls back to the localized "email" string.
        context.startActivity(Intent.createChooser(intent, chooserTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void revokePermission(Intent intent, Uri uri) {
        // Nothing is revoked unless both arguments are present. The revoke drops read and write
        // grants on the URI for every package that received them.
        if(intent != null && uri != null) {
            Controller.getContext().revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Download and open a pdf
     */
    public static void downloadAndOpenPdf(final String fileUrl, final Activity activity) {
        // The true flag is posted before loading starts. The false flag is posted once loading
        // ends, whether or not a file arrives.
        BusProvider.getBus().post(new Flag(true));
        // Progress updates are ignored; only the completion callback matters here.
        FileCacher.loadPdf(activity, fileUrl, false, null, new ImageLoadListener() {

            @Override
            public void resourceLoaded(String baseUrl, final File pdf, String title,
                                       boolean fromCache) {

                // The completion may arrive off the main thread, so opening the viewer and posting
                // the end flag are moved to the main thread.
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        if (pdf != null) {
                            Util.openPdf(activity, pdf);
                        }
                        // Posted even when no file arrived, so anything waiting on the start flag
                        // is always released.
                        BusProvider.getBus().post(new Flag(false));
                    }
                });
            }

        }, new ProgressListener() {

            @Override
            public void onProgressChange(long current, long total) {
            }
        });

    }

    /**
     * Unlike dpToPx this truncates with no rounding. Example: 5 dp at density 1.5 gives 7.5, which
     * becomes 7 here and 8 in dpToPx.
     */
    public static int toDimensionPx(int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Controller.getContext().getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * Closes the keyboard of the fragment's view
     */
    public static void refreshPanes(final androidx.fragment.app.Fragment fragment) {

        // Closes the Keyboard if need be
        hideKeyboard(fragment.getActivity(), fragment.getView());
    }

    /**
     * Shows the action bar and the padding view below it
     */
    public static void showActionBar(androidx.fragment.app.FragmentActivity activity) {
        androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar();
        if (bar != null && !bar.isShowing()) {
            bar.show();
        }
        View padding = activity.findViewById(R.id.view_padding);
        if (padding != null) {
            padding.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the action bar and the padding view below it
     */
    public static void hideActionBar(androidx.fragment.app.FragmentActivity activity) {
        // Mirrors showActionBar: the same cast precondition applies, and the padding view is set
        // to GONE so that it frees its space.
        androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar();
        if (bar != null && bar.isShowing()) {
            bar.hide();
        }
        View padding = activity.findViewById(R.id.view_padding);
        if (padding != null) {
            padding.setVisibility(View.GONE);
        }
    }

	/**
	 * Sets whether dual pane mode is forced
	 */
	public static void setDualPane(boolean enabled) {
		// Affects only what isDualPaneForced returns.
		dualPane = enabled;
	}

    /**
     * Checks if this screen is a dual pane
     *
     * @param activity Activity
     * @return boolean
     */
    public static boolean isDualPane(Activity activity) {
        // Every condition must hold: an activity exists, the dual_pane resource is true for the
        // current configuration, the layout contains a frame_slave container, and isTablet passes.
        // The cheaper resource check runs before the view lookup.
        return activity != null &&
                // Has a dual panel config
                activity.getResources().getBoolean(R.bool.dual_pane) &&
                // Has a frame slave
                activity.findViewById(R.id.frame_slave) != null &&
                isTablet();
    }

	public static boolean isMasterVisible(Activity activity, ScreenMode paneType) {
		// For a screen in the SLAVE role isSlaveShownFor is always false, so this reduces to
		// isTablet() for that role.
		return !isSlaveShownFor(activity, paneType) && isTablet();
	}

    public static boolean isSlaveVisible(Activity activity) {
        // isDualPane has already confirmed that frame_slave exists, so the chained findViewById
        // cannot return null here. isShown also requires every ancestor to be visible.
        return activity != null && isDualPane(activity) &&
                activity.findViewById(R.id.frame_slave).isShown();
    }

    /**
     * Checks if the master pane is visible in landscape
     *
     * @param activity Activity
     * @return boolean
     */
    public static boolean isMasterLandscape(Activity activity, ScreenMode paneType) {
        // Same test as isMasterVisible but depends on orientation instead of tablet size, so a
        // phone in landscape can pass.
        return !isSlaveShownFor(activity, paneType) && isLandscape();
    }

    /**
     * Checks if the slave pane is shown and the given pane is not the slave one
     */
    public static boolean isSlaveShownFor(Activity activity, ScreenMode paneType) {
        // Example: with the detail frame visible, a MASTER screen gets true and a SLAVE screen
        // gets false. With the frame hidden, every role gets false.
        return isSlaveVisible(activity) && !ScreenMode.SLAVE.equals(paneType);
    }

	public static boolean isNotBlank(String val) {
		// Only null and "" count as blank; a string of spaces counts as not blank.
		return !TextUtils.isEmpty(val);
	}

    /**
     * Before a video plays full screen: hides the action bar.
     */
    public static void prepareForVideo(androidx.fragment.app.FragmentActivity activity) {
        // Null-safe wrapper, so callers whose fragment has already lost its activity can call it
        // without a check.
        if (activity != null) {
            hideActionBar(activity);
        }
    }

    /**
     * After a full-screen video: shows the action bar again.
     */
    public static void restoreAfterVideo(androidx.fragment.app.FragmentActivity activity) {
        if (activity != null) {
            showActionBar(activity);
        }
    }

    /**
     * Whether the panel of a screen in the given role is showing: the detail (slave) panel only
     * when it is visible, the others always.
     */
    public static boolean isPaneVisible(Activity activity, com.selbero.azimov.screen.ScreenMode mode) {
        // Roles other than SLAVE are reported visible without any layout check.
        if (mode == com.selbero.azimov.screen.ScreenMode.SLAVE) {
            return isSlaveVisible(activity);
        }
        return true;
    }

    /**
     * True when the path names an existing file.
     */
    public static boolean isValidPath(String path) {
        // Hits the file system on each call, and a directory path also counts as existing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Whether hidden action links are listed for a screen in the given panel role: only in the
     * main (master) panel.
     */
    public static boolean shouldShowHidden(Context context, ScreenMode mode) {
        // Depends only on the role: true for MASTER and false for every other mode.
        return mode == ScreenMode.MASTER;
    }

    /**
     * Whether disabled action links are listed for a screen in the given panel role: only in the
     * main (master) panel.
     */
    public static boolean shouldShowDisabled(Context context, ScreenMode mode) {
        return mode == ScreenMode.MASTER;
    }

    /**
     * The same as shouldShowHidden.
     */
    public static boolean shouldIncludeHidden(Context context, ScreenMode mode) {
        // Delegates directly, so any change to shouldShowHidden changes this answer too.
        return shouldShowHidden(context, mode);
    }

    /**
     * The same as shouldShowDisabled (all items = disabled ones too).
     */
    public static boolean shouldShowAllItems(Context context, ScreenMode mode) {
        // Delegates directly to shouldShowDisabled and follows it for every mode.
        return shouldShowDisabled(context, mode);
    }

    /**
     * Whether the screen shows as the master beside a detail panel (the same as isMasterVisible).
     */
    public static boolean isMasterDetail(Activity activity, ScreenMode mode) {
        // Delegates directly, so it inherits isMasterVisible's rule that a SLAVE role is true on
        // any tablet.
        return isMasterVisible(activity, mode);
    }

    /**
     * Whether a screen in the given panel role has little room: it is shown in the detail (slave)
     * panel, or the device is not a tablet.
     */
    public static boolean isCompactLayout(Activity activity, com.selbero.azimov.screen.ScreenMode mode) {
        // Example: a MASTER screen on a phone is compact, a MASTER screen on a tablet is not, and
        // a SLAVE screen is compact everywhere.
        return mode == com.selbero.azimov.screen.ScreenMode.SLAVE || !isTablet();
    }

    /**
     * Whether banner pictures may be shown on a screen in the given panel role: always.
     */
    public static boolean shouldAllowImages(Context context, com.selbero.azimov.screen.ScreenMode mode) {
        return true;
    }

    /**
     * Whether banner videos may be shown on a screen in the given panel role: not in the small
     * detail (slave) panel.
     */
    public static boolean shouldAllowVideos(Context context, com.selbero.azimov.screen.ScreenMode mode) {
        // Every role other than SLAVE is allowed, including roles other than MASTER.
        return mode != com.selbero.azimov.screen.ScreenMode.SLAVE;
    }

    /**
     * Returns null when Play services are missing, when the user has limited ad tracking, or when
     * the lookup throws. getAdvertisingIdInfo blocks and throws IllegalStateException on the main
     * thread, which lands in the catch and gives null, so call this from a background thread.
     */
    public static String getAdvertisingId() {
        Context context = Controller.getContext();
        String result = null;
        if (isPlayServicesAvailable(context)) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if(!adInfo.isLimitAdTrackingEnabled()) {
                    result = adInfo.getId();
                }
            } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException |
                    GooglePlayServicesRepairableException e) {
                Logger.debug("UTIL", e.getMessage());
            }
        }
        return result;
    }

    // Builds a series of '?,?,..'
    public static String placeholders(int i) {
        // Zero or negative counts throw instead of returning an empty string, because an empty
        // placeholder list would not make a valid query clause.
        if (i < 1) {
            throw new RuntimeException("No placeholders invalid length");
        }

        // The capacity is exact: one "?" per item plus a comma between each pair. Example: 3 gives
        // "?,?,?", which is 5 characters, or 2·3−1.
        StringBuilder sb = new StringBuilder((2 * i) - 1);
        sb.append("?");

        for (int j = 1; j < i; j++) {
            sb.append(",?");
        }

        return sb.toString();
    }

    public static boolean isDualPaneForced() {
        return dualPane;
    }

	/**
	 * On the main thread the runnable runs synchronously before this returns. From any other
	 * thread it is only queued, so the caller cannot assume it has run yet.
	 */
	public static void runOnMainThread(Runnable r) {
		if (isOnMainThread()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * @deprecated use runIfAlive
	 */
	@Deprecated
	public static boolean runOnUiThread(Activity a, Runnable r) {
		// Returns false without running anything when the activity is null or finishing. True
		// means the runnable either ran or was queued on the activity's UI thread.
		if (a != null && !a.isFinishing()) {
			if (isOnMainThread()) {
				r.run();
			} else {
				a.runOnUiThread(r);
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs a task only if the fragment is attached and alive
	 */
	public static boolean runIfAlive(final androidx.fragment.app.Fragment fragment, final Runnable t) {
		boolean ran = false;
		// Attachment is checked before dispatch and again inside the posted task, because the
		// fragment can be detached between posting and running. A null getActivity() makes
		// runOnUiThread return false.
		if (fragment != null && !fragment.isDetached() && fragment.isAdded()) {
			ran = runOnUiThread(fragment.getActivity(), new Runnable() {
				@Override
				public void run() {
					if (!fragment.isDetached() && fragment.isAdded()) {
						t.run();
					}
				}
			});
		} else {
			Logger.debug("UTIL", "runOnUiThread:cannot run task!");
		}
		// True means the task was dispatched. The inner re-check can still skip it, so true does
		// not guarantee that t ran.
		return ran;
	}

	public static boolean hasEntries(Map map) {
		// Treats a null map the same as an empty one.
		return map != null && !map.isEmpty();
	}

	/**
	 * Is this the UI thread
	 */
	public static boolean isOnMainThread() {
		// Compares thread identity with the main looper's thread, so it works from any thread
		// without posting.
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Is this a tablet sized screen with tablet layouts enabled
	 */
	public static boolean isTablet() {
	    // Both a screen-width resource flag and the app configuration's tablet switch must be
	    // true. Large screens with tablet support turned off are treated as phones.
	    return Controller.getContext().getResources().getBoolean(R.bool.screen_sw600) &&
                AppConfig.isEnableTablet();
    }

	/**
	 * Is this the landscape orientation
	 */
	public static boolean isLandscape() {
		// Read from the application context's current configuration, so it follows the device's
		// orientation at the moment of the call.
		return Controller.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Is this a tablet and landscape?
	 */
	public static boolean isTabletLandscape() {
		return isTablet() && isLandscape();
	}

    public static String[] toStringArray(long[] l) {
        // Converts each value in order using decimal text. Example: {1, -2} becomes {"1", "-2"};
        // an empty array gives an empty array.
        String[] result = new String[l.length];

        for (int i = 0; i < l.length; i++) {
            result[i] = Long.toString(l[i]);
        }

        return result;
    }

    public static boolean isDbConfigured() {
        // Without the multi-database picker the database is always considered configured; with it,
        // a "currentDbName" entry must exist in the global settings.
        return !AppConfig.isMultiDbPicker() || GlobalSettings.getInstance().contains("currentDbName");
    }

	/**
	 * Finds the dialog of the fragment, looking up through its parent fragments
	 */
	public static Dialog getDialog(androidx.fragment.app.Fragment fragment) {
		// Climbs the parent chain until it finds an attached NavigableFragment and returns that
		// fragment's dialog. An unattached NavigableFragment is skipped in favour of its parent,
		// and reaching the top of the chain gives null.
		Dialog dialog = null;
		if (fragment != null) {
			if (fragment instanceof NavigableFragment && ((NavigableFragment) fragment).isAttached()) {
				NavigableFragment nf = (NavigableFragment) fragment;
				dialog = nf.getDialog();
			} else {
				dialog = getDialog(fragment.getParentFragment());
			}
		}
		return dialog;
	}

	@Deprecated
	public static boolean isDataReady() {
		// Returns whatever FeatureFlags.isEnabled reports; nothing here checks data directly.
		return FeatureFlags.isEnabled();
	}

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A successful lookup means installed; NameNotFoundException means not found and is mapped
        // to false.
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

	public static boolean hasGoogleMaps(Context context) {
		return isPackageInstalled(context, "com.google.android.apps.maps");
	}

    public static Pair<Integer, Integer> getScreenSize(Context context) {

        // Values are in pixels for the default display and swap when the device rotates; the first
        // of the pair is width and the second is height.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        return new Pair<>(width, height);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // Only SUCCESS counts; any other result, including an update-required result, is treated
        // as unavailable.
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean supportsGlEs2(final Context context) {
        // The threshold is compared against the major version only, so 2.x and 3.x both pass.
        return ((getGlEsVersion(context) >= 2));
    }

    // The major version is kept in the upper 16 bits
    private static int getGlEsMajor(int reqGlEsVersion) {
        // Masking and shifting keep the high half. Example: 0x00030001 gives 3.
        return (reqGlEsVersion & 0xffff0000) >> 16;
    }

	public static boolean isHttpUrl(String str) {
        return !TextUtils.isEmpty(str) && (str.startsWith("http://") || str.startsWith("https://"));
    }

	/**
	 * Among system features, the entry without a name carries the OpenGL ES version. An undefined
	 * version, or no such entry at all, is reported as 1.
	 */
	private static int getGlEsVersion(final Context context) {
		final PackageManager packageManager = context.getPackageManager();
		final FeatureInfo[] features = packageManager.getSystemAvailableFeatures();
		if (features != null && features.length > 0) {
			for (final FeatureInfo info : features) {
				if (info.name == null) {
					return info.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED ? getGlEsMajor(info.reqGlEsVersion)
							: 1;
				}
			}
		}
		return 1;
	}

    public static Bundle parseUrlBundle(String url) {
        Bundle parameters = new Bundle();

        url = url.replace("#", "?");
        try {
            final URL u = new URL(url);
            String query = u.getQuery();

            // A URL without a query yields a null query, and parseQueryString turns that into an
            // empty bundle.
            return parseQueryString(query);
        } catch (MalformedURLException e) {
            // Ignore
        }
        return parameters;
    }

    public static void openMarketApp(final Context context, final String appPackageName) {
        // An empty package name is ignored rather than opening a store page with no id.
        if (TextUtils.isEmpty(appPackageName)) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + appPackageName));

        // A non-activity context has no task to launch into, so NEW_TASK is added only in that
        // case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Builder for opening a link. A factory records the context, the URL or local path and, for
     * the activity factories, the activity; the chained methods set options; open() chooses the
     * destination. Options reach in-app screens only through applyOptions.
     */
    public static class LinkOpener {

        private String url;
        private Context context;
        private boolean externalOnly;
        private boolean confirmExternal;
        private boolean clearHistory;
        private String path;
        private String tag;
        /**
         * Starts true and no setter here changes it, so applyOptions always passes true to
         * setCanGoBack.
         */
        private boolean animate = true;
        private boolean keepScreenOn;
        private boolean showTitle;
        private boolean asDialog;
        /**
         * Set only by forActivity and forPath. When it is null, PDF downloads and dialog display
         * are not available, and open() falls back to the in-app web screen.
         */
        private androidx.fragment.app.FragmentActivity activity;

        @Deprecated
        public static LinkOpener create(final Context context, String url) {
            LinkOpener lO = new LinkOpener();
            lO.context = context;
            lO.url = url;
            return lO;
        }

        public static LinkOpener forActivity(final androidx.fragment.app.FragmentActivity activity, String url) {
            LinkOpener lO = new LinkOpener();
            // The application context is kept for string lookups and for starting external
            // intents, while the activity is kept separately for fragment managers and PDF work.
            lO.context = activity.getApplicationContext();
            lO.activity = activity;
            lO.url = url;
            return lO;
        }

        public static LinkOpener forPath(final androidx.fragment.app.FragmentActivity activity, String path) {
            LinkOpener lO = new LinkOpener();
            lO.context = activity.getApplicationContext();
            lO.activity = activity;
            // url stays null, so open() goes straight to the in-app web screen with this path
            // passed to setHtml.
            lO.path = path;
            return lO;
        }

        public LinkOpener withClearHistory() {
            clearHistory = true;
            return this;
        }

        public LinkOpener withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public LinkOpener setExternalOnly(boolean setConfirmExternal) {
            // externalOnly is always set to true; the argument controls only whether the user is
            // asked to confirm first.
            this.externalOnly = true;
            this.confirmExternal = setConfirmExternal;
            return this;
        }

        public LinkOpener withKeepScreenOn() {
            this.keepScreenOn = true;
            return this;
        }

        public LinkOpener setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public LinkOpener asDialogFragment() {
            this.asDialog = true;
            return this;
        }

        /**
         * Copies the builder's fields onto the Nav as written: url to target URL, tag to title,
         * path to HTML, animate to can-go-back, clearHistory to hide action bar, showTitle to
         * force landscape, keepScreenOn to disable login check. Changing a chained method changes
         * the Nav setting it feeds.
         */
        private void applyOptions(Nav nav) {
            nav.setTargetUrl(url);
            nav.setTitle(tag);
            nav.setHtml(path);
            nav.setCanGoBack(animate);
            nav.setHideActionbar(clearHistory);
            nav.setForceLandscape(showTitle);
            nav.setDisableLoginCheck(keepScreenOn);
        }

        private void openInternalWeb() {
            // Both the plain in-app path and the fallback path go through the "/web" route posted
            // to ActionDispatcher.
            Nav nav = new Nav("/web");
            applyOptions(nav);
            ActionDispatcher.post(nav);
        }

        public void open() {
            // Routes in this order: no URL goes to the in-app web screen; mailto goes to the mail
            // composer; the app's own scheme goes to in-app navigation; forced-external cases go
            // to the browser; otherwise a PDF download, a dialog web view or the in-app web
            // screen.
            if (TextUtils.isEmpty(url)) {
                openInternalWeb();
            } else {
                final String urlScheme = context.getString(R.string.app_url_scheme);
                // Relative paths become app-scheme links. Example: "/schedule" becomes scheme +
                // ":///schedule", with three slashes because the path keeps its own leading slash.
                if(url.startsWith("/")) {
                    url = urlScheme + "://" + url;
                }
                if (url.startsWith("mailto:")) {
                    sendMailTo(context, url);
                } else if (!TextUtils.isEmpty(urlScheme) && url.startsWith(urlScheme)) {
                    URI uri = URI.create(url);
                    Nav nav = new Nav(uri);
                    // The tag fills the title only when the URI itself gives no display title.
                    if (tag != null && TextUtils.isEmpty(nav.getDisplayTitle())) {
                        nav.setTitle(tag);
                    }
                    ActionDispatcher.post(nav);
                } else if (externalOnly || MultiEventMode.isEnabled() || url.contains("/play.spotify.com/")) {
                    if (confirmExternal) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.open_in_browser_title);
                        builder.setMessage(R.string.open_in_browser_question);
                        builder.create();
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openUrl(context, url);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.show();
                    } else {
                        openUrl(context, url);
                    }
                } else {
                    if(activity != null) {
                        // The match is case-sensitive and anchored at the very end, so ".PDF" or a
                        // link with a query after ".pdf" goes to the web view instead.
                        if(url.endsWith(".pdf")) {
                            downloadAndOpenPdf(url, activity);
                        } else {
                            // Use a dialog fragment?
                            if(asDialog) {
                                WebViewFragment fragment = new WebViewFragment();
                                Nav nav = new Nav("/web");
                                applyOptions(nav);
                                Bundle b = new Bundle();
                                // The Nav travels in the fragment arguments, so the
                                // WebViewFragment reads the same options that applyOptions would
                                // give the routed screen.
                                NavigationBundle.putNavigation(nav, b);
                                fragment.setArguments(b);
                                // 1 is the no title style
                                fragment.setStyle(1, fragment.getTheme());
                                fragment.show(activity.getSupportFragmentManager(), "dialog");
                            } else {
                                openInternalWeb();
                            }
                        }
                    } else if(context != null){
                        // Without an activity, the only option left is the routed in-app web
                        // screen, and even that requires a context.
                        openInternalWeb();
                    }
                }
            }
        }
    }

    public static androidx.fragment.app.DialogFragment getMarketPrompt() {
        androidx.fragment.app.DialogFragment dialog = null;
        // Returns null once the "market_opened" preference is true, so callers must check the
        // result before showing it.
        if(!UserPrefs.getDefault().getBoolean("market_opened", false)) {
            dialog = new MarketPrompt();

        }
        return dialog;
    }

    /**
     * Parses the parameters of a query string into a bundle
     *
     * @param source A query string
     * @return A bundle of parsed query params
     */
    public static Bundle parseQueryString(String source) {
        Bundle result = new Bundle();

        if (source != null) {
            // Each "&" piece is split at "=" and both sides are URL-decoded. Example:
            // "a=1&b=x%20y" gives a = "1" and b = "x y". A key that repeats keeps the last value,
            // because putString overwrites.
            String[] parameters = source.split("&");
            String[] kv;
            for (String param : parameters) {
                kv = param.split("=");
                result.putString(URLDecoder.decode(kv[0]),
                        URLDecoder.decode(kv[1]));
            }

        }

        return result;
    }

    public static void openPdf(Context context, File pdf) {
        // Null context or file is ignored without feedback.
        if(context == null || pdf == null) {
            return;
        }

        // The parent of the cache directory is the app's private data directory. Files below it
        // are shared through the FileProvider with a read grant, and other files are passed as
        // plain file URIs.
        String path = context.getCacheDir().getParent();
        Intent i;
        if(pdf.toString().startsWith(path)) {
            try {
                final Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pdf);
                i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(fileUri, "application/pdf");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch(Exception e) {
                // Any failure to build the provider URI is shown to the user as a long toast, and
                // the viewer is not launched.
                MessageFactory.createToast().setText(e.getLocalizedMessage()).
                        setDuration(MessageBuilder.Duration.LONG).show();
                return;
            }
        } else {
            Uri uri = Uri.fromFile(pdf);
            i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setDataAndType(uri, "application/pdf");
        }

        // Checks the underlying view intent before wrapping it, so a device with no PDF viewer
        // gets an error toast instead of an empty chooser.
        if (i.resolveActivity(context.getPackageManager()) == null) {
            MessageFactory.createToast().setTextRes(R.string.err_missing_pdf_viewer).
                    setDuration(MessageBuilder.Duration.LONG).show();

        } else {
            Intent chooserIntent = Intent.createChooser(i, context.getString(R.string.open_using));
            // NEW_TASK lets a non-activity context start the chooser. setFlags replaces the
            // chooser's flags, so the inner intent's flags are not copied onto it.
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        }
    }

    // Mail
    public static void sendMailTo(Context context, String url) {
        // Does nothing for a null context, an empty URL or a non-mailto URL.
        if(context == null ||
            TextUtils.isEmpty(url) || !url.startsWith("mailto:")) {
            return;
        }
        // MailTo.parse splits out the recipient, subject and body; the message is sent with no
        // attachment and with the default chooser title.
        MailTo mailTo = MailTo.parse(url);
        sendEmail(context, new String[]{mailTo.getTo()}, mailTo.getSubject(),
                mailTo.getBody(), null, null);

    }

    public static Uri getFileUri(Context context, File file) {
        Uri fileUri = null;
        File cacheDir = context.getCacheDir();
        if(cacheDir != null) {
            String path = context.getCacheDir().getParent();
            // Only files under the app's data directory are offered to the FileProvider. A path
            // outside its configured roots throws IllegalArgumentException, which leaves the URI
            // null.
            if (file.toString().startsWith(path)) {
                try {
                    fileUri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider", file);
                } catch (IllegalArgumentException e) {
                    // Ignore
                }
            }
            // Plain file URIs are used only before Android 7.0, where sharing them in intents is
            // still permitted. On newer versions a file the provider cannot cover yields null.
            if (fileUri == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                fileUri = Uri.fromFile(file);
            }
        }
        return fileUri;
    }

    /**
     * The number, when given, goes in the "address" extra; the data URI stays a bare "sms:" and
     * the text goes in "sms_body". A null number leaves the recipient for the user to fill in.
     */
    public static void sendSms(Context context, String number, String message) {

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", message);

        if(number != null) {
            sendIntent.putExtra("address", number);
        }

        context.startActivity(Intent.createChooser(sendIntent, "Send SMS"));
    }

    /**
     * Returns "" when the app's own package cannot be looked up, unlike getVersionCode, which
     * returns 0.
     */
    public static String getVersionName() {
        PackageManager packageManager = Controller.getContext().getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(Controller.getContext()
                            .getPackageName(),
                    0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.debug("UTIL", "getVersionName " + ex.getMessage());
        }
        return versionName;
    }

    /**
     * Builds a block of "Label: value" lines preceded by three blank lines and a "---" separator.
     * Values come from the push, app-info, user-sync and beacon components and from preferences.
     * Fallbacks: the schedule reads "live" unless is_live_api is false, the push id reads "Not
     * set" when empty, and the user id reads -1 when there is no sync state.
     */
    public static String buildDebugInfo(Context context) {
        ProductBase productBase = ProductBase.getInstance();
        PushComponents pcs = productBase.getComponent(PushComponents.class);

        String pushId = pcs.getStore().getChannelId();

        AppInfoProvider appInfo = productBase.getComponent(AppInfoProvider.class);
        AppInfo info = appInfo.buildInfo();

        UserSyncManager manager = productBase.getComponent(UserSyncManager.class);
        SyncState syncState = manager.currentState();

        return "\n" + "\n" + "\n" + "---" + "\n"
                + "Brand: " + info.getBrand() + "\n"
                + "Device: " + info.getDevice() + "\n"
                + "Model: " + info.getModel() + "\n"
                + "Android Version: " + info.getOsVersion() + "\n"
                + "Eventbase product version: " + info.getProductVersion() + "\n"
                + "Application version: " + info.getAppVersion() + "\n"
                + "App code: " + info.getAppCode() + "\n"
                + "Event code: " + info.getEventCode() + "\n"
                + "Schedule: " + (Settings.getBoolean("is_live_api", true) ? "live" : "dev") + "\n"
                + "Schedule version: " + info.getScheduleDbVersion() + "\n"
                + "Push ID: " + (TextUtils.isEmpty(pushId) ? "Not set" : pushId) + "\n"
                + "Unsynced Sessions: " + SessionCounts.getUnsyncedSessions() + "\n"
                + "Unsynced External Sessions: " + SessionCounts.getUnsyncedExternalSessions() + "\n"
                + "Favs Version: " + UserPrefs.getDefault().getString("PREF_FAVORITES_SYNC_VERSION", "") + "\n"
                + "Favs TimeStamp: " + UserPrefs.getDefault().getString(
                "PREF_FAVORITES_SYNC_LAST_TIMESTAMP", "") + "\n"
                + "EB: " + (syncState == null ? String.valueOf(-1) : syncState.getUserId()) + "\n"
                + "Beacon Opt-in: " + ProductBase.getInstance().getComponent(BeaconComponent.class)
                .getBeaconDelegateManager().isEnabled();
    }

    /**
     * Entries that JSONObject.put rejects are skipped, for example a NaN or infinite double. A
     * null value removes the key instead of storing null, so such entries are absent from the
     * result.
     */
    public static JSONObject mapToJson(Map<String, Object> eventData) {
        JSONObject result = new JSONObject();
        for(Map.Entry<String, Object> entry : eventData.entrySet()) {
            try {
                result.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // Ignore
            }
        }
        return result;
    }

    public static List<Integer> parseIntList(String ids) {
        // Null or empty text gives an immutable empty list without logging. Unlike
        // jsonToIntList(String), invalid JSON is logged here and also gives an immutable empty
        // list.
        if(!TextUtils.isEmpty(ids)) {
            try {
                return jsonToIntList(new JSONArray(ids));
            } catch (JSONException e) {
                Logger.error("Util", "jsonArrayToIntegerList", e);
            }
        }
        return Collections.emptyList();
    }

    public static List<String> parseStringList(String value) {
        // Behaves like parseIntList. Successful parses return a mutable ArrayList, while every
        // empty or failed case returns the shared immutable empty list, so callers must not add to
        // the result without checking.
        if(!TextUtils.isEmpty(value)) {
            try {
                return jsonToStringList(new JSONArray(value));
            } catch (JSONException e) {
                Logger.error("Util", "jsonArrayToStringList", e);
            }
        }
        return Collections.emptyList();
    }

}
