/*
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions 0.10.x, package
 * com.tbruyelle.rxpermissions2), which is not served here. It does the library's real work with the
 * platform API: runtime permissions are asked through a headless fragment added to the activity, and
 * the answer comes back as an Observable. Only the members the app calls are present.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits true when the system says a rationale should be shown for any of the permissions.
     */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            // This answers true when any missing permission needs a rationale; the library answers
            // true only when every missing one does.
            if (!isGranted(permission) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return Observable.just(true);
            }
        }
        return Observable.just(false);
    }

    /**
     * Asks for the permissions (those not yet granted) and emits once: true when all are granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        // Granted state is read when request is called, not at subscription as in the library, so
        // a stored Observable may emit a stale true.
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= isGranted(permission);
        }
        if (allGranted) {
            return Observable.just(true);
        }
        if (!(activity instanceof FragmentActivity)) {
            // No fragment to receive the answer: report the current state.
            return Observable.just(false);
        }
        return Observable.defer(() -> {
            RxPermissionsFragment fragment = getFragment(((FragmentActivity) activity).getSupportFragmentManager());
            PublishSubject<Boolean> subject = PublishSubject.create();
            fragment.ask(permissions, subject);
            return subject.take(1);
        });
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static RxPermissionsFragment getFragment(FragmentManager fragmentManager) {
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * Headless fragment that makes the system request and hands the result to the waiting subject.
     */
    public static class RxPermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private PublishSubject<Boolean> pending;

        public RxPermissionsFragment() {
            setRetainInstance(true);
        }

        void ask(String[] permissions, PublishSubject<Boolean> subject) {
            // A second ask before the answer replaces the pending subject and leaves the first
            // subscriber unanswered; the library keeps a subject per permission.
            pending = subject;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> subject = pending;
            pending = null;
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
