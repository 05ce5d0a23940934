/*
 * Wraps one runtime permission and offers two ways to obtain it. The Rx path checks whether a
 * rationale is due, optionally asks through an alert dialog, ends the chain if the user refuses
 * there, then makes the system request and, on a denial, shows a snackbar pointing to the app's
 * settings page. The fragment and activity paths show a rationale when the system wants one,
 * otherwise request at once, and the result arrives in the caller's onRequestPermissionsResult
 * under the code it passed. isGranted and isGrantedResult check the current state or a delivered
 * result.
 */
package com.selbero.azimov.permission;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.dialogs.PermissionRationaleDialog;
import com.selbero.azimov.dialogs.RationaleArgs;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.SnackbarBuilder;
import com.selbero.azimov.view.BottomAlertRationale;

public class PermissionRequest {

    /**
     * Fixed at construction; every request and check in this class uses only this permission.
     */
    private final String permission;

    public PermissionRequest(String permission) {
        this.permission = permission;
    }

    /**
     * Emits at most one value, the grant state from the system request; if the user refuses the
     * rationale, the filter stops the chain and it completes without a value.
     */
    public Observable<Boolean> request(final Activity activity, final String rationale) {
        final RxPermissions rxPermission = new RxPermissions(activity);

        return rxPermission
                .shouldShowRequestPermissionRationale(activity, permission)
                .flatMap(shouldShow -> requestIfNeeded(activity, rationale, shouldShow))
                .filter(PermissionRequest::unwrapResult)
                .flatMap(decision -> requestPermission(rxPermission, decision))
                .map(granted -> openSettingsIfDenied(activity, granted));
    }

    /**
     * Show the rationale dialog if it is needed, otherwise go on.
     */
    private ObservableSource<Boolean> requestIfNeeded(Activity activity, String rationale, Boolean shouldShowRationale) throws Exception {

        // True when the user has denied the permission before without choosing not to be asked
        // again; the dialog then decides whether to continue.
        if (shouldShowRationale) {
            return askWithDialog(activity, rationale);
        }
        // No rationale is due, so the chain goes straight on to the system request.
        return Observable.just(true);
    }

    private ObservableSource<Boolean> requestPermission(RxPermissions rxPermission, Boolean accepted) throws Exception {
        return rxPermission.request(permission);
    }

    /**
     * A denial shows the settings snackbar but still passes false downstream, so subscribers see
     * the result.
     */
    private Boolean openSettingsIfDenied(Activity activity, Boolean granted) throws Exception {
        if (!granted) {
            requestWithDefaultMessage(activity);
        }

        return granted;
    }

    /**
     * Maps the permission to a message, pairing the read/write and coarse/fine variants; e.g.
     * CAMERA gives permissions_camera and any unlisted permission gives permissions_system.
     */
    private String getRationaleMessage(Context context) {
        int dialogMessage;
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                dialogMessage = R.string.permissions_storage;
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                dialogMessage = R.string.permissions_location;
                break;
            case Manifest.permission.CAMERA:
                dialogMessage = R.string.permissions_camera;
                break;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                dialogMessage = R.string.permissions_calendar;
                break;
            case Manifest.permission.RECORD_AUDIO:
                dialogMessage = R.string.permissions_audio;
                break;

            default:
                dialogMessage = R.string.permissions_system;
        }

        return context.getString(dialogMessage);
    }

    /**
     * Runs whenever the dialog closes, including after a button press; a button handler has
     * already completed the emitter by then, so RxJava drops this false and only a close without a
     * button, such as back, yields false.
     */
    private static void denyPermission(ObservableEmitter emitter, DialogInterface dialog) {
        emitter.onNext(false);
        emitter.onComplete();
    }

    private static void denyPermissionWithCode(ObservableEmitter emitter, DialogInterface dialog, int code) {
        emitter.onNext(false);
        emitter.onComplete();
    }

    private static void openAppSettings(Activity context, View view) {
        // Opens the system settings page for this app's package, where the user can grant the
        // permission by hand.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivityForResult(intent, 168);
    }

    private static void showRationaleDialog(Context context, String dialogMessage, ObservableEmitter emitter)
            throws Exception {
        // OK emits true and the dismiss button emits false; each then completes the emitter.
        new AlertDialog.Builder(context)
                .setMessage(dialogMessage)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> grantPermission(emitter, dialog, which))
                .setNegativeButton(R.string.dangerous_permission_dismiss, (dialog, i) -> denyPermissionWithCode(emitter, dialog, i))
                .setOnDismissListener((DialogInterface.OnDismissListener) dialog -> denyPermission(emitter, dialog))
                .create()
                .show();
    }

    private Observable<Boolean> askWithDialog(Context context, String rationale) {
        // subscribeOn the main thread makes the dialog get built on the UI thread, whatever thread
        // subscribes.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> showRationaleDialog(context, rationale, emitter))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Filter predicate: false, a refused rationale, ends the chain before any system request.
     */
    private static boolean unwrapResult(Boolean permissionResult) throws Exception {
        return permissionResult;
    }

    private static void grantPermission(ObservableEmitter emitter, DialogInterface dialog, int code) {
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void requestFromFragment(Fragment fragment, int code) {
        // Requesting through the fragment routes the result to that fragment's
        // onRequestPermissionsResult with the same code.
        fragment.requestPermissions(new String[] {permission}, code);
    }

    private void retryFromFragment(Fragment fragment, int code, View view) {
        requestFromFragment(fragment, code);
    }

    private void requestFromSupportFragment(FragmentActivity fragment, int code) {
        ActivityCompat.requestPermissions(fragment, new String[] {permission}, code);
    }

    private void showDeniedMessage(Activity activity, String message) {
        // With a null activity, or no snackbar builder for it, no message is shown.
        if (activity == null) {
            return;
        }

        final SnackbarBuilder builder = MessageFactory.forActivity(activity);

        if (builder != null) {
            // The permission-specific text is inserted into the permissions_allow format string.
            final String msg = activity.getString(R.string.permissions_allow, message);
            builder
                    .setActionRes(R.string.permissions_settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(activity, v);
                        }
                    })
                    .setMessage(msg)
                    .show();
        }
    }

    private void showRationale(String rationale, final Fragment fragment, int requestCode) {
        // Tries the inline bottom alert first, whose retry makes the fragment request again with
        // the same code; when show() returns false, the dialog fragment is used instead.
        if (!BottomAlertRationale.create(ViewUtils.findBottomAlertHolder(fragment.getView()), rationale, fragment.getActivity(), requestCode)
                .setRetryAction(view -> retryFromFragment(fragment, requestCode, view)).show()) {
            showRationaleSupport(rationale, fragment.getActivity(), requestCode);
        }
    }

    private void showRationaleSupport(
            String rationale, FragmentActivity fragment, int requestCode) {
        Bundle args = new RationaleArgs.Builder()
                .message(rationale)
                .positiveButton(android.R.string.ok)
                .negativeButton(R.string.dangerous_permission_dismiss)
                .build();

        DialogFragment dialog = new PermissionRationaleDialog();
        // The permission goes into the rationale arguments under args_permission, so the dialog
        // knows which permission it is for.
        args.putString("args_permission", permission);

        dialog.setArguments(args);
        dialog.setTargetFragment(null, requestCode);
        dialog.show(fragment.getSupportFragmentManager(), null);
    }

    @Deprecated
    public void requestLegacy(Activity context, int code) {
        requestWithDefaultMessage(context);
    }

    public void request(String rationale, Fragment fragment, int requestCode) {
        // The rationale comes first when the system reports it is due; otherwise the system dialog
        // is requested directly from the fragment.
        if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission)) {
            showRationale(rationale, fragment, requestCode);
        } else {
            requestFromFragment(fragment, requestCode);
        }
    }

    public void request(int resId, Fragment fragment, int requestCode) {
        // Resolves the resource through the application context, then follows the String overload.
        final String message = Controller.getContext().getString(resId);
        request(message, fragment, requestCode);
    }

    public void request(String rationale, FragmentActivity fragment, int requestCode) {
        // In the activity variant the rationale is always the dialog fragment, and the request
        // goes through ActivityCompat, so the activity receives the result.
        if (ActivityCompat.shouldShowRequestPermissionRationale(fragment, permission)) {
            showRationaleSupport(rationale, fragment, requestCode);
        } else {
            requestFromSupportFragment(fragment, requestCode);
        }
    }

    public void requestWithDefaultMessage(Activity context) {
        // The message comes from getRationaleMessage, e.g. the camera text for CAMERA, and fills
        // the settings snackbar.
        showDeniedMessage(context, getRationaleMessage(Controller.getContext()));
    }

    public boolean isGranted() {
        // Checked against the application context at call time, so it reflects changes made in
        // system settings.
        return ContextCompat.checkSelfPermission(Controller.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isGrantedResult(int[] grantResults) {
        // An empty array, as delivered when a request is interrupted, counts as denied; only index
        // 0 is read, which fits the single permission this class requests.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
