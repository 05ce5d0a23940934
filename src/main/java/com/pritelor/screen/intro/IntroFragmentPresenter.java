/*
 * Decides what an intro page's buttons do and advances the pager by posting NextIntroPageEvent on
 * the bus rather than calling the pager directly. The location path is split across two calls.
 * onPositiveClick asks the view for the permission under REQUEST_LOCATION. The page moves on only
 * when the answer comes back to onPermissionsResult with that same code.
 */
package com.pritelor.screen.intro;

import android.Manifest;

import com.pritelor.core.presenter.WeakViewPresenter;
import com.selbero.azimov.data.Intro;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;

/**
 * Presenter of one intro page. The positive button does what the page offers (log in, allow
 * location for the map and beacons) and then moves on; the negative button skips the page.
 */
class IntroFragmentPresenter extends WeakViewPresenter<IntroFragmentView> {

    /**
     * The request code shared by the permission request and the result check. Changing it in only
     * one of those places would leave location pages waiting forever.
     */
    static final int REQUEST_LOCATION = 7301;

    private final Nav navigation;
    private final Intro intro;

    IntroFragmentPresenter(Nav navigation, Intro intro) {
        this.navigation = navigation;
        this.intro = intro;
    }

    Intro getIntro() {
        return intro;
    }

    /**
     * Switches on the intro passed in, not the stored one. The login case only navigates and posts
     * no page event.
     */
    void onPositiveClick(IntroFragmentView view, Intro intro) {
        switch (intro.getType()) {
            case LOGIN:
                ActionDispatcher.post(new Nav("/login"));
                break;
            case LOCATION:
            case IBEACON:
                view.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);
                break;
            default:
                BusProvider.post(new NextIntroPageEvent(false));
                break;
        }
    }

    void onNegativeClick() {
        BusProvider.post(new NextIntroPageEvent(true));
    }

    /**
     * The page goes on whatever the answer was.
     */
    void onPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            BusProvider.post(new NextIntroPageEvent(false));
        }
    }
}
