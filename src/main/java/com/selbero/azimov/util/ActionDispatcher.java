/*
 * Routes a Nav request to its handler. Tags named in the request are registered first, then the
 * path picks one branch, which either acts directly (radar join, email, feedback, favorite), shows
 * an alert, redirects to login, or wraps the Nav in a FragmentContainer posted on the event bus.
 * The first matching branch in dispatch wins, so the order of the checks matters. The static post
 * overloads and the instance method postWithFlag all end in dispatch, and postIfReady does the
 * final posting for ordinary screens.
 */
package com.selbero.azimov.util;


import com.selbero.azimov.R;
import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.app.ProductBase;
import com.pritelor.core.notification.BackgroundNotifier;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.fragments.AboutFragment;
import com.selbero.azimov.navigation.BeaconFavoriteUpdater;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.container.FragmentContainer;
import com.selbero.azimov.navigation.container.NavigationHolder;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.services.TagSyncService;

import java.io.File;
import java.net.URI;

/**
 * Takes navigation requests from any UI element and performs the matching
 * handling for the request's path.
 */
public class ActionDispatcher {

    /**
     * Asks the entity to reload itself through loadAsync; no navigation is posted.
     */
    public static void refreshEntity(DataObject entity) {
        entity.loadAsync();
    }

    /**
     * Posts the navigation request.
     */
    public static void post(Nav nav) {
        // Plain posts never set the show flag on the container.
        dispatch(nav, false);
    }

    /**
     * Posts the navigation request for the item's details.
     */
    public static void post(DataObject item) {
        post(new Nav(item));
    }

    public void postWithFlag(Nav nav, boolean addFlag) {
        dispatch(nav, addFlag);
    }


    public static void dispatch(Nav nav, boolean addFlag) {
        Logger.info((Object) "ReplaceInfoUtil", "Posting " + nav.toString());
        String uaTag = nav.getUaTags();
        // Tags are added before any routing, so they are registered even for requests whose path
        // is ignored below. The list is split on commas without trimming: "a,b" adds "a" and "b",
        // while "a, b" adds "a" and " b".
        if (!TextUtils.isEmpty(uaTag)) {
            TagSyncService tagService = ProductBase.getInstance().getComponent(TagSyncService.class);
            String[] uaTags = uaTag.split(",");
            for (String tagstr : uaTags) {
                tagService.addTag(tagstr);
            }
        }
        // Requests on the tag path, either directly or through their alert Nav, stop here once the
        // tags above have been added.
        if ("/tag_urban_airship".equals(nav.getPath()) || (nav.getAlertNav() != null && "/tag_urban_airship".equals(nav.getAlertNav().getPath()))) {
            // not dispatched here
        } else if ("/alert".equals(nav.getPath()) && TextUtils.isEmpty(nav.getAlertMessage())) {
            // alert without a message: nothing to show
        } else if ("/radar_join".equals(nav.getPath())) {
            DataObject entityObj = nav.resolveModel();
            if (entityObj != null) {
                SessionLiveApi.getInstance().joinRadar(entityObj);
            }
        } else if ("/email".equals(nav.getPath())) {
            Context ctx = Controller.getContext();
            Util.sendEmail(ctx, new String[]{nav.getEmailRecipient()}, nav.getEmailSubject(), nav.getEmailBody(), null, ctx.getString(R.string.email));
        } else if ("/feedback_eventbase".equals(nav.getPath())) {
            AboutFragment.sendFeedback(Controller.getContext());
        } else if ("/favorite".equals(nav.getPath())) {
            new BeaconFavoriteUpdater().handleBeacon(nav);
        } else if (!TextUtils.isEmpty(nav.getAlertMessage())) {
            NavigationHolder navH = new NavigationHolder(nav);

            if (Util.isDualPaneForced()) {
                BusProvider.post(navH);
            } else {
                BackgroundNotifier notifier = new BackgroundNotifier(ProductBase.getInstance().getAnalytics());
                notifier.showMessageNotification(nav);
            }
        } else if (nav.isForceLogin() && !AttendeeApi.getInstance().isLoggedIn()) {
            Nav login = new Nav("/login");
            login.setRedirect(nav.toJavaUri());
            BusProvider.post(new FragmentContainer(login));
        } else if ("/tabs".equals(nav.getPath())) {
            FragmentContainer fc = new FragmentContainer(nav);
            // Tabs are kept out of the back stack; addFlag only decides whether show() is called
            // on the container.
            fc.setAddToBackStack(false);

            if (addFlag) {
                fc.show();
            }

            BusProvider.post(fc);

        } else {
            //Video overriding
            if ("/video".equals(nav.getPath()) && !TextUtils.isEmpty(nav.getTargetUrl())) {
                final String videoTarget = nav.getTargetUrl();
                String packagePath = "android.resource://" + Controller.getContext().getPackageName();
                URI videoUri = URI.create(packagePath + "/raw/" + videoTarget);
                File f = null;
                try {
                    // The File constructor throws for URIs it cannot map to a file, leaving f
                    // null, so the raw resource is looked up by name as well.
                    f = new File(videoUri);
                } catch (Exception ignored) {
                }
                // getIdentifier returns 0 when no raw resource has that name.
                int rawId = Controller.getContext().getResources().getIdentifier(videoTarget, "raw", Controller.getContext().getPackageName());
                // When no local file or raw resource is found, the target is opened as a web page instead.
                if (rawId == 0 && (f == null || !f.exists())) {
                    nav = new Nav("/web");
                    nav.setTargetUrl(videoTarget);
                }
            }
            postIfReady(nav, addFlag);
        }
    }

    private static void postIfReady(Nav p, boolean addFlag) {
        // A Nav without a class name is dropped and nothing is posted.
        if (p.hasClassName()) {
            FragmentContainer instance = new FragmentContainer(p);

            if (addFlag) {
                instance.show();
            }

            // Interstitial image and video containers have release() called on them before they
            // are posted.
            if ("/interstitial_image".equals(p.getPath()) || "/interstitial_video".equals(p.getPath())) {
                instance.release();
            }
            BusProvider.post(instance);
        }
    }

}
