/*
 * Static helpers for map pins that users place themselves. They build markers whose snippet
 * carries a key made of type, row id and icon resource. Dialog menus offer share and edit; edit
 * leads on to remove, rename or change icon. Each change first writes the pin's row through a
 * fresh PersistentStorage that is opened, used and closed, then updates or replaces the marker on
 * the map. Sharing sends a plain-text intent with a link built from the database name, the
 * coordinates and the encoded title.
 */
package com.selbero.azimov.pin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritelor.config.AppConfig;
import com.pritelor.config.InfoConfig;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.PersistentStorage;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.adapter.MapInfoWindowAdapter;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.AzimovEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class PinActions {

    /**
     * Builds MarkerOptions using the given parameters.
     */
    public static MarkerOptions buildMarkerOptions(Context context, LatLng latLng, String resource, String label, long rowId) {
        // The key goes into the snippet so the marker can later be matched to its row and icon.
        String pinTag = buildPinKey(rowId, resource);
        MarkerOptions opt = new MarkerOptions().position(latLng);

        opt.title(label);
        opt.snippet(pinTag);
        opt.draggable(true);

        if (!TextUtils.isEmpty(resource)) {
            // The resource is a drawable name resolved at runtime, not a resource id.
            int resId = ResourceHelper.getResourceId("drawable", resource);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resId);
            // Only applied when non-null; otherwise the map's default marker icon stays.
            if (bitmap != null) {
                opt.icon(bitmap);
            }
        }
        return opt;
    }

    public static String buildPinKey(long rowId, String resource) {
        // Row 12 with resource "pin_red" gives "USER_PIN-12-pin_red". A null resource yields
        // "USER_PIN-12-null".
        return MapInfoWindowAdapter.MarkerTag.MarkerType.USER_PIN.name() + "-" + rowId + "-" + resource;
    }

    private static String loadPinName(Context context, long rowId) {
        // A new storage instance is opened and closed on each call, so nothing is held between
        // dialogs.
        PersistentStorage db = new PersistentStorage();
        db.init(context);
        String pinName = db.getCustomPinLabel(rowId);
        db.close();
        return pinName;
    }

    private static String buildShareBody(Context context, Marker pinItem) {
        String eventName = InfoConfig.eventName();
        String link = getShareLink(context, pinItem);
        // The event name and the link fill the two placeholders of the body string.
        return context.getResources().getString(R.string.pin_share_email_body, eventName, link);
    }

    public static void showPinMenu(final Activity activity, final Marker pinItem, final long rowId, final GoogleMap mapsH) {
        // The application context serves strings and storage; the activity is still needed to host
        // the dialog.
        final Context appContext = activity.getApplicationContext();

        final String[] options = getShareOptions(appContext);
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle(R.string.choose);
        ab.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The choice is matched by its text, not its index, because the list has one or
                // two entries depending on config.
                if (options[which].equals(appContext.getString(R.string.share_pin))) {
                    // Sharing goes ahead only when requireInternet returns true.
                    if (ApiAuth.requireInternet()) {
                        sharePin(activity, pinItem);
                    }
                } else if (options[which].equals(appContext.getString(R.string.edit_pin))) {
                    showPinOptions(activity, pinItem, rowId, mapsH);
                }
            }
        });

        AlertDialog alertDialog = ab.create();
        alertDialog.show();
    }

    public static String[] getMarkerLabels(Context appContext) {
        String[] labels = appContext.getResources().getStringArray(R.array.my_pin_marker_labels);
        // A stored array replaces the bundled resource array, which is only the default.
        return Settings.getStringArray("my_pin_marker_labels", labels);
    }

    private static String getShareLink(Context context, Marker pinItem) {
        String eventLink = AppConfig.getDownloadAppUrl();
        LatLng latLng = pinItem.getPosition();
        String pinName = pinItem.getTitle();
        // Slashes would split the link's path, so "Hall A/B" becomes "Hall A B", which encodes to
        // "Hall+A+B".
        pinName = pinName.replace("/", " ");

        // The platform default charset is passed by name to URLEncoder.
        String charSet = Charset.defaultCharset().displayName();
        try {
            pinName = URLEncoder.encode(pinName, charSet);
        } catch (UnsupportedEncodingException err) {
            // should not happen; fall back to a space character so the link still builds
            pinName = " ";
        }
        // Latitude 52.5, longitude 13.4 and title "Stage" give eventLink +
        // "app/<db>/52.5/13.4/Stage".
        return (eventLink + "app/" + StorageManager.getDbName() + "/" + latLng.latitude + "/" + latLng.longitude + "/" + pinName);
    }

    private static void sharePin(Activity activity, Marker pinItem) {
        String subject = getShareSubject(activity);
        String body = buildShareBody(activity, pinItem);
        Intent intent = new Intent();
        // A plain ACTION_SEND with text/plain, so any app that takes shared text can handle it.
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setType("text/plain");
        activity.startActivity(intent);
    }

    private static String getShareSubject(Context context) {
        // The subject uses the app name, while the body uses the configured event name.
        String eventName = context.getResources().getString(R.string.app_name);
        return context.getResources().getString(R.string.pin_share_email_subject, eventName);
    }

    private static void showRenamePinDialog(final Activity activity,
            final Marker pinItem,
            final long rowId) {
        // Kept as a final local so the button listener below can use it.
        final Context context = activity;

        // get pin name for provided row id
        final String pinName = loadPinName(activity, rowId);

        // Prefilled with the stored label, not the marker's current title.
        final EditText editText = new AzimovEditText(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(layoutParams);
        editText.setText(pinName);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.option_rename_pin)
                .setView(editText)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String name = editText.getText().toString();
                                // An empty name is refused with a toast, and the stored label is
                                // left unchanged.
                                if (!TextUtils.isEmpty(name)) {
                                    renamePin(context, pinItem, rowId, name);
                                } else {
                                    MessageFactory.createToast()
                                            .setTextRes(R.string.share_pin_name_empty)
                                            .show();
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Nothing beyond the dialog's own dismissal happens.
                            public void onClick(
                                    DialogInterface dialog, int which) {
                            }
                        });

        builder.create().show();
    }

    private static void saveMarkerPin(Context context, long rowId, String resource,
            GoogleMap mapsH, Marker pinItem) {
        PersistentStorage db = new PersistentStorage();
        db.init(context);
        // The new icon is written first; then a replacement marker with the same position, title
        // and row id is built, so its snippet key carries the new resource.
        db.updateCustomPinIcon(rowId, resource);
        db.close();

        MarkerOptions opts = buildMarkerOptions(context, pinItem.getPosition(), resource, pinItem.getTitle(), rowId);
        mapsH.addMarker(opts);
        // The old marker is removed only after the new one is added.
        pinItem.remove();
    }

    /**
     * Remove pin with provided row id
     *
     * @param context Context
     * @param pinItem pin item to remove
     * @param rowId   Pin unique identifier
     */
    private static void removePin(Context context, Marker pinItem, long rowId) {
        PersistentStorage db = new PersistentStorage();
        db.init(context);
        // The row is deleted before the marker leaves the map.
        db.removeCustomPin(rowId);
        db.close();

        pinItem.remove();
    }

    private static void renamePin(Context context, Marker pinItem, long rowId, String pinName) {
        PersistentStorage db = new PersistentStorage();
        db.init(context);
        db.updateCustomPinLabel(rowId, pinName);
        db.close();

        // Hiding and then showing the info window redraws it with the new title.
        pinItem.setTitle(pinName);
        pinItem.hideInfoWindow();
        pinItem.showInfoWindow();
    }

    public static String[] getMarkerResources(Context context) {
        String[] resources = context.getResources().getStringArray(R.array.my_pin_marker_resources);
        // Stored settings override the bundled list, as with the labels.
        return Settings.getStringArray("my_pin_marker_resources", resources);
    }

    private static void showPinOptions(final Activity activity,
            final Marker pinItem,
            final long rowId,
            final GoogleMap mapsH) {
        // get applications context
        final Context appContext = activity.getApplicationContext();

        // The first entries are these base actions; marker labels are appended after them.
        final String[] options = appContext.getResources().getStringArray(R.array.my_pin_options);
        // extend actions with marker labels, if defined
        final String[] finalOptions;
        final String[] markerLabels = getMarkerLabels(appContext);
        // Labels are appended only when there are at least two, so a single label shows no icon
        // choice.
        if (markerLabels.length > 1) {
            finalOptions = ArrayUtils.concat(options, markerLabels);
        } else {
            finalOptions = options;
        }

        // get pin name for provided row id
        final String pinName = loadPinName(appContext, rowId);

        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle(pinName);
        ab.setItems(finalOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Indices below options.length are base actions, matched by text. Higher indices
                // are shifted into the resource array: with two base options, index 3 becomes
                // resources[1].
                if (which < options.length) {
                    String option = finalOptions[which];
                    if (option.equals(appContext.getString(R.string.option_remove_pin))) {
                        removePin(appContext, pinItem, rowId);
                    } else if (option.equals(appContext.getString(R.string.option_rename_pin))) {
                        showRenamePinDialog(activity, pinItem, rowId);
                    }
                } else {
                    int shifted = which - options.length;

                    // get available markers resources
                    String[] resources = getMarkerResources(appContext);
                    // Labels and resources come from separate settings and may differ in length,
                    // so the shifted index is bounds-checked and an out-of-range choice does
                    // nothing.
                    if (shifted >= 0 && shifted < resources.length) {
                        // replace the marker with the chosen icon resource
                        String resource = resources[shifted];
                        saveMarkerPin(appContext, rowId, resource, mapsH, pinItem);
                    }
                }
            }
        });
        AlertDialog alertDialog = ab.create();
        alertDialog.show();
    }

    /**
     * Get list of sharing options
     *
     * @param context context
     * @return list of pin sharing options
     */
    private static String[] getShareOptions(Context context) {
        // When pin sharing is disabled, only the edit entry is offered.
        if (AppConfig.isShareMyPin()) {
            return new String[]{
                    context.getString(R.string.share_pin),
                    context.getString(R.string.edit_pin)
            };
        } else {
            return new String[]{context.getString(R.string.edit_pin)};
        }
    }
}
