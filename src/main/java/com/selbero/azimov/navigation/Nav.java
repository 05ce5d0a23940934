/*
 * Maps URI-style paths to screens. registerRoutes fills static tables from path to route and from
 * class name to route, plus path-alias and param-alias tables, and every public constructor
 * resolves aliases and copies the class name and fragment factory from the matching route. A
 * navigation's state is its path and a string map of params: typed getters and setters read and
 * write that map, and toUriString writes it back as a url that the Uri constructor can parse
 * again. Construction also merges params saved by ScreenHelper and may redirect to the generic
 * "/tabs" route. createFragment builds the screen, resolveModel finds the data object the params
 * point to, and registerRoutes must run before any lookup, because the tables start empty.
 */
package com.selbero.azimov.navigation;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import com.pritelor.beacons.debug.BeaconDebugFragment;
import com.pritelor.beacons.debug.BeaconDebugStatusFragment;
import com.pritelor.config.AppConfig;
import com.pritelor.core.fragment.Debug_Fragment;
import com.pritelor.core.fragment.aroundme.AroundMeFragment;
import com.pritelor.core.fragment.tags.TagsFragment;
import com.pritelor.core.util.LocationUtil;
import com.pritelor.screen.barcode.BarcodeFragment;
import com.pritelor.screen.certificate.CertificateTabsFragment;
import com.pritelor.screen.createaccount.CreateAccountFragment;
import com.pritelor.screen.login.LoginFragment;
import com.pritelor.screen.search.SearchFragmentFactory;
import com.selbero.azimov.fragments.SearchResultsFragment;
import com.pritelor.screen.search.results.SearchResultsFragmentFactory;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.fragments.AboutFragment;
import com.selbero.azimov.fragments.ActionLinksFragment;
import com.selbero.azimov.fragments.AddTagsFragment;
import com.selbero.azimov.fragments.AttendeeListFragment;
import com.selbero.azimov.fragments.AttendeeTabFragment;
import com.selbero.azimov.fragments.BadgeScannerFragment;
import com.selbero.azimov.fragments.BarcodeLeadGenFragment;
import com.selbero.azimov.fragments.BarcodeScannerFragment;
import com.selbero.azimov.fragments.CategoryListFragment;
import com.selbero.azimov.fragments.DataListFragment;
import com.selbero.azimov.fragments.DirectMessageConversationFragment;
import com.selbero.azimov.fragments.DirectMessageListFragment;
import com.selbero.azimov.fragments.DiscoverFragment;
import com.selbero.azimov.fragments.EventCategoryFragment;
import com.selbero.azimov.fragments.EventTypeCategoryFragment;
import com.selbero.azimov.fragments.FavoriteSessionsFragment;
import com.selbero.azimov.fragments.FavoritesTabsFragment;
import com.selbero.azimov.fragments.FeedbackPagerFragment;
import com.selbero.azimov.fragments.FriendScheduleFragment;
import com.selbero.azimov.fragments.FriendsFragment;
import com.selbero.azimov.fragments.FriendsInviteFragment;
import com.selbero.azimov.fragments.GenericTabsFragment;
import com.selbero.azimov.fragments.ImageFragment;
import com.selbero.azimov.fragments.InterstitialImageFragment;
import com.selbero.azimov.fragments.InterstitialVideoFragment;
import com.selbero.azimov.fragments.LeadsFragment;
import com.selbero.azimov.fragments.SessionLiveComposerFragment;
import com.selbero.azimov.fragments.LogoutFragment;
import com.selbero.azimov.fragments.MapFragment;
import com.selbero.azimov.fragments.MultiEventHostFragment;
import com.selbero.azimov.fragments.MyProfileFragment;
import com.selbero.azimov.fragments.OverlayPickerFragment;
import com.selbero.azimov.fragments.PhotoCardFragment;
import com.selbero.azimov.fragments.PhotoFrameFragment;
import com.selbero.azimov.fragments.PostSourceFragment;
import com.selbero.azimov.fragments.PostcardIntroFragment;
import com.selbero.azimov.fragments.PrivateSocialNetworkFragment;
import com.selbero.azimov.fragments.PrivateSocialNetworkMessageFragment;
import com.selbero.azimov.fragments.PsnPostFragment;
import com.selbero.azimov.fragments.QuizFragment;
import com.selbero.azimov.fragments.QuizListFragment;
import com.selbero.azimov.fragments.RolesListFragment;
import com.selbero.azimov.fragments.SchedulePagerFragment;
import com.selbero.azimov.fragments.SearchFragment;
import com.selbero.azimov.fragments.SerialEventsFragment;
import com.selbero.azimov.fragments.SettingsFragment;
import com.selbero.azimov.fragments.TabbedPagerFragment;
import com.selbero.azimov.fragments.TouchImageFragment;
import com.selbero.azimov.fragments.VenueCategoryFragment;
import com.selbero.azimov.fragments.VenueListFragment;
import com.selbero.azimov.fragments.VideoFragment;
import com.selbero.azimov.fragments.WebViewFragment;
import com.selbero.azimov.fragments.dialogs.LogoutDialogFragment;
import com.selbero.azimov.game.GameActionDetailsFragment;
import com.selbero.azimov.game.GameFragment;
import com.selbero.azimov.game.GameLeaderboardFragment;
import com.selbero.azimov.game.GameRulesFragment;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.GlobalStats;
import com.selbero.azimov.util.JsonUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ModelUtils;
import com.selbero.azimov.util.NavigationBundle;
import com.selbero.azimov.util.Util;
import com.selbero.gallery.ui.GalleryPagerFragment;
import com.selbero.gallery.ui.GalleryPreviewFragment;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A navigation: a URI path (with its params) that names a screen. registerRoutes fills the route
 * table (path -> fragment class), and createFragment turns a Nav into its screen.
 * navigation/Section.java holds this same class under a drifted name and stays out of the build.
 */
public final class Nav implements Serializable {

    private static final String TAG = "com.selbero.azimov.Nav";

    /**
     * Route paths exposed for callers; the same strings are registered in registerRoutes.
     */
    public static final String PATH_DEBUG = "/debug";
    public static final String PATH_BEACON_DEBUG = "/beacon_debug";
    public static final String PATH_BEACON_DEBUG_STATUS = "/beacon_debug_status";

    /**
     * These route tables are static and filled by registerRoutes. Lookups made before it runs find
     * nothing. A later register call for the same path or class replaces the earlier entry.
     */
    private static HashMap<String, Nav> routesByPath = new HashMap<>();
    private static HashMap<String, Nav> routesByClass = new HashMap<>();
    private static HashMap<String, String> aliases = new HashMap<>();
    /**
     * Maps incoming param names, after "android_" is stripped, to the key the value is stored
     * under, so several url names land in one param: "url", "home_url" and "bundle_filename" all
     * become "target_url".
     */
    private static HashMap<String, String> paramAliases = new HashMap<>();

    /**
     * The alias-resolved route path, such as "/schedule"; it stays null for a navigation built
     * from a null Uri. It is the lookup key in routesByPath and one of the two fields compared in
     * equals.
     */
    private String path;
    /**
     * The name that createFragment and isActivity pass to Util.loadClass; it is null for routes
     * registered without a class and for paths that matched no route.
     */
    private String className;
    /**
     * When set, createFragment asks this factory before falling back to reflective creation.
     */
    private FragmentFactory fragmentFactory;
    /**
     * True for navigations parsed from a Uri that reached the end of that constructor; registered
     * routes and path-built navigations set false.
     */
    private boolean absolute;
    private boolean custom; // flag for "/custom"
    /**
     * The host of the parsed url, written back by toUriString; it stays empty for navigations not
     * built from a Uri.
     */
    private String host = "";

    /**
     * Set from resources by registerRoutes; while it is empty, toUriString writes no scheme and no
     * host.
     */
    private static String urlScheme = "";

    /**
     * All navigation state besides the path lives in this string map; booleans, ints, JSON and
     * comma lists are all stored in text form.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Null until isActivity first computes the answer; after that it holds the cached result for
     * this instance.
     */
    private Boolean activityFlag = null;

    /**
     * Lets a route build its own fragment from the navigation; returning null makes createFragment
     * fall back to reflection on the class name.
     */
    public interface FragmentFactory {
        Fragment createFragment(Nav nav);
    }

    /**
     * Private copy constructor
     */
    private Nav(Nav r) {
        // The params map is copied, so changing the copy never changes a registered route. host,
        // custom and activityFlag are not copied and keep their defaults.
        this.copyFrom(r);
    }

    /**
     * Injects the fields from a given section into this one
     * so that this section is now same as the given one.
     */
    private void copyFrom(Nav r) {
        this.path = r.path;
        this.className = r.className;
        this.params = new HashMap<>(r.params);

        // The factory object itself is shared between the registered route and every copy made
        // from it.
        this.fragmentFactory = r.fragmentFactory;
        this.absolute = r.absolute;
    }

    public static void registerRoutes(Context context) {
        // The scheme is read first so that toUriString can prefix it once the routes exist.
        urlScheme = context.getResources().getString(R.string.app_url_scheme);

        // Each register call stores a route keyed by its path, and each addAlias maps another path
        // onto it, so "/info" resolves to the "/about" route when a navigation is parsed or
        // constructed.
        register("/about", AboutFragment.class.getName());
        addAlias("/info", "/about");

        // No class name is given, so "/action_link" is found by path, but hasClassName returns
        // false for navigations to it.
        register("/action_link", null);
        register("/action_links", ActionLinksFragment.class.getName());
        addAlias("/action_tiles", "/action_links");

        register("/around_me", AroundMeFragment.class.getName());
        addAlias("/attendee_around_me", "/around_me");

        register("/attendee_list", AttendeeListFragment.class.getName());
        addAlias("/attendee_table", "/attendee_list");

        register("/attendee_category", AttendeeTabFragment.class.getName());
        // The alias target may be registered later in this method: aliases hold only strings and
        // are resolved when a navigation is built.
        addAlias("/attendee_message", "/inbox");
        register("/attendees", AttendeeTabFragment.class.getName());

        register("/barcode_viewer", BarcodeFragment.class.getName());
        register("/barcode_scanner", BarcodeScannerFragment.class.getName());
        register("/beacon_debug", BeaconDebugFragment.class.getName());
        register("/beacon_debug_status", BeaconDebugStatusFragment.class.getName());

        register("/certification", CertificateTabsFragment.class.getName());

        register("/choose_post_source", PostSourceFragment.class.getName());
        register("/create_account", CreateAccountFragment.class.getName());

        // A plain name rather than a class of this build; createFragment and isActivity pass it to
        // Util.loadClass exactly as given.
        register("/data_sets", "PidPickerVC");
        addAlias("/data_set_categories", "/data_sets");

        register("/debug", Debug_Fragment.class.getName());
        addAlias("/xomo_debug", "/debug");

        register("/discover", DiscoverFragment.class.getName());

        register("/event_category", EventCategoryFragment.class.getName());
        addAlias("/event_categories", "/event_category");

        register("/events", FavoriteSessionsFragment.class.getName());
        addAlias("/events_az", "/events");
        addAlias("/events_list", "/events");

        register("/sessions_with_polls", SerialEventsFragment.class.getName());

        register("/favorites", FavoritesTabsFragment.class.getName());
        register("/feedback", FeedbackPagerFragment.class.getName());
        addAlias("/incomplete_feedback", "/feedback");
        addAlias("/feedback_favorites", "/feedback");
        addAlias("/session_evaluation", "/feedback");
        register("/friend", FriendScheduleFragment.class.getName());
        register("/friends", FriendsFragment.class.getName());
        addAlias("/attendee_share_schedule", "/friends");

        register("/friends_invite", FriendsInviteFragment.class.getName());

        register("/gallery_instagram", GalleryPreviewFragment.class.getName());
        register("/game", GameFragment.class.getName());
        register("/game_action", GameActionDetailsFragment.class.getName());
        register("/game_rules", GameRulesFragment.class.getName());
        register("/leaderboard", GameLeaderboardFragment.class.getName());

        register("/psn_message", PrivateSocialNetworkMessageFragment.class.getName());

        register("/html", WebViewFragment.class.getName());
        addAlias("/web", "/html");

        register("/inbox", DirectMessageListFragment.class.getName());
        addAlias("/event_type", "/index");

        register("/index_category", EventTypeCategoryFragment.class.getName());
        addAlias("/event_type_category", "/index_category");
        addAlias("/event_type_categories", "/index_category");
        addAlias("/index_categories", "/index_category");

        register("/indexes", CategoryListFragment.class.getName());
        addAlias("/event_types", "/indexes");

        register("/instagram", GalleryPagerFragment.class.getName());
        register("/gallery_instagram", GalleryPreviewFragment.class.getName());

        register("/interstitial_video", InterstitialVideoFragment.class.getName());
        register("/interstitial_image", InterstitialImageFragment.class.getName());
        register("/intro", "IntroVC");

        register("/lead_scanner", BarcodeLeadGenFragment.class.getName());
        register("/leads", LeadsFragment.class.getName());

        register("/login", LoginFragment.class.getName());
        register("/logout", LogoutFragment.class.getName());
        register("/logout_dialog", LogoutDialogFragment.class.getName());

        // "/map" builds MultiEventHostFragment, while MapFragment is reached through
        // "/internal_map_detail" and "/share_pin"; since "/share_pin" is registered last,
        // forClassName returns that route for MapFragment.
        register("/map", MultiEventHostFragment.class.getName());
        register("/internal_map_detail", MapFragment.class.getName());
        register("/share_pin", MapFragment.class.getName());
        // Registered by a name string, with no compile-time reference to the class.
        register("/meridian_map", "com.pritelor.arubabeacons.map.MeridianMapFragment");
        register("/messages", DirectMessageConversationFragment.class.getName());

        register("/my_profile", MyProfileFragment.class.getName());
        addAlias("/my_attendee", "/my_profile");

        register("/notes", TabbedPagerFragment.class.getName());

        // Both login aliases resolve to "/login", which hasLoginTokens checks for when a url
        // carries tokens.
        addAlias("/passwordless_login", "/login");
        addAlias("/magic-link", "/login");

        register("/photo_frame", PhotoCardFragment.class.getName());
        register("/photo_frame_chooser", "PhotoFrameChooser");
        register("/photo_frame_creator", PostcardIntroFragment.class.getName());
        register("/photo_pick", OverlayPickerFragment.class.getName());

        register("/psn_post", PsnPostFragment.class.getName());
        register("/psn", PrivateSocialNetworkFragment.class.getName());

        register("/quiz", QuizFragment.class.getName());
        register("/quizzes", QuizListFragment.class.getName());
        addAlias("/quizes", "/quizzes");

        register("/roles", RolesListFragment.class.getName());
        register("/scanner", BadgeScannerFragment.class.getName());
        register("/schedule", SchedulePagerFragment.class.getName());

        // same fragment as /schedule
        register("/schedule_with_categories", SchedulePagerFragment.class.getName());

        // These two routes carry factories, so createFragment asks the factory first and only
        // loads the class name when the factory yields null.
        register("/search", SearchFragment.class.getName(), new SearchFragmentFactory());
        register("/search_results", SearchResultsFragment.class.getName(), new SearchResultsFragmentFactory());

        register("/session_live_stream_compose", SessionLiveComposerFragment.class.getName());
        register("/settings", SettingsFragment.class.getName());
        addAlias("/preferences", "/settings");

        register("/shared_post_card", PhotoFrameFragment.class.getName());

        // The target of applyTabRedirect and of any url with a "tabs" param; its class and factory
        // are copied into every redirected navigation.
        register("/tabs", GenericTabsFragment.class.getName());
        register("/tags", TagsFragment.class.getName());
        register("/tags_list", DataListFragment.class.getName());
        register("/tags_selection", AddTagsFragment.class.getName());

        register("/venue_category", VenueCategoryFragment.class.getName());
        addAlias("/venue_categories", "/venue_category");
        register("/venues", VenueListFragment.class.getName());
        register("/video", VideoFragment.class.getName());
        register("/view_image", ImageFragment.class.getName());
        register("/zoom_image", TouchImageFragment.class.getName());

        // Custom routes come after the built-in ones, so a custom entry with the same name
        // replaces the built-in route.
        registerCustomRoutes(context);

        // register parameter aliases
        paramAliases.put("default_search_term", "search_query");
        // Two incoming names map onto "obj_types", so a url with "type=venue" is read back by
        // getObjTypes as ["venue"].
        paramAliases.put("obj_type", "obj_types");
        paramAliases.put("type", "obj_types");
        paramAliases.put("url", "target_url");
        paramAliases.put("home_url", "target_url");
        paramAliases.put("bundle_filename", "target_url");
        paramAliases.put("nav_title", "title");

        // Param aliases apply in the Uri constructor, putJsonParams and copyBundle; the typed
        // setters and getters use the stored names directly.
        paramAliases.put("show_browser_controls", "web_custom_buttons");
    }

    private static void registerCustomRoutes(Context context) {
        // extra routes from the resources, each registered under its own name
        String[] custom = context.getResources().getStringArray(R.array.CONFIG_nav_custom_reg);
        // An empty array adds nothing. For an entry "foo", the path "/foo" is registered with the
        // class name "foo", which is then handed to Util.loadClass as is.
        for (String s : custom) {
            register("/" + s, s);
        }
    }

    public static void addAlias(String alias, String target) {
        // A later call for the same alias replaces its target, and no check is made that the
        // target is registered.
        aliases.put(alias, target);
    }

    /**
     * Saved params are applied before the tab redirect, for the same reason as in the uri
     * constructor. The path is alias-resolved before the class and factory are looked up.
     */
    public Nav(String path) {
        this.path = resolveAlias(path);
        // getClassNameFor and findFactory read routesByPath directly, so an unregistered path
        // leaves both the class name and the factory null.
        className = getClassNameFor(this.path);
        fragmentFactory = findFactory(this.path);
        absolute = false;
        applySavedParams();
        applyTabRedirect();
    }

    /**
     * Used only by register; unlike the public constructors, it applies no saved params and no tab
     * redirect, so route entries hold no per-screen state.
     */
    private Nav(String path, String className, HashMap<String, String> params, FragmentFactory creator, boolean absolute) {
        this.path = resolveAlias(path);
        this.className = className;
        this.fragmentFactory = creator;
        if (params != null) {
            // The caller's map is used as is, not copied.
            this.params = params;
        }
        this.absolute = absolute;
    }

    /**
     * Not encouraged to use, but potentially useful for java libs that can't handle
     * android uris
     *
     * @deprecated
     */
    @Deprecated
    public Nav(URI url) {
        // Round-trips through the string form, so the java URI's text is reparsed as an android
        // Uri with all the rules of that constructor.
        this(Uri.parse(url.toString()));
    }

    /**
     * Create a navigation from an intent uri
     *
     * @param url may be of the form "xomo:/..." or "http://..."
     */
    public Nav(Uri url) {
        if (url == null) {
            // On a null url every field keeps its default, and path stays null.
            return;
        }

        // verify that we actually have a scheme
        String scheme = url.getScheme();
        // A parsed "foo:bar" reports "foo" as its scheme, so an absent scheme cannot be detected
        // reliably. A scheme that is null or contains "/" is therefore treated as no scheme, and
        // the db name plus "://" is prefixed so that getHost and getPath behave as they do for
        // full urls.
        if (scheme == null || scheme.contains("/")) {
            // foo:bar turns into scheme=foo so we can't test whether
            // is no scheme at all
            url = Uri.parse(StorageManager.getDbName() + "://" + url.toString());
        }

        // getHost can be null, for example for "xomo:/schedule", which has no authority;
        // toUriString writes an empty host in that case.
        host = url.getHost();
        String path = url.getPath();

        if (TextUtils.isEmpty(path)) {
            // With an empty path, no route lookup, query params, saved params or tab redirect are
            // applied.
            return;
        }

        // The path is split on "/" and a leading empty component stays at index 0. For
        // "/schedule/42" the parts are ["", "schedule", "42"], which gives path "/schedule" and
        // wildcard serial "42". For "/a/b/c" the path is "/a/b" and the wildcard is "c". With a
        // single segment such as "/schedule", no wildcard is set.
        String[] comps = path.split("/");
        // String.split drops trailing empty strings, so "/schedule/42/" splits the same way as
        // "/schedule/42".
        if (comps.length > 1 && comps[1].equals("custom")) {
            custom = true;
            // This drops the leading empty component. "/custom/foo/5" becomes ["custom", "foo",
            // "5"], so comps[1] is the real route name and the rest of the parsing proceeds as if
            // "/custom" were absent. toUriString adds "/custom" back when the custom flag is set.
            String[] withoutLeadingEmpty = new String[comps.length - 1];
            System.arraycopy(comps, 1, withoutLeadingEmpty, 0, withoutLeadingEmpty.length);
            comps = withoutLeadingEmpty;
        }

        // A pin share sets its own path and class and skips the normal route lookup. Query params
        // are still read below.
        if (!handlePinShare(comps, url)) {


            StringBuilder pathBuilder = new StringBuilder();
            if (comps.length > 1) {
                pathBuilder.append("/");
                pathBuilder.append(comps[1]);
            }

            if (comps.length > 2) {
                for (int ii = 2; ii < comps.length - 1; ii += 1) {
                    pathBuilder.append("/");
                    pathBuilder.append(comps[ii]);
                }

                setWildcardSerial(comps[comps.length - 1]);
            }

            // An empty string when only the leading empty component exists; the pin-share branch
            // skips all of this and keeps the path it set itself.
            this.path = pathBuilder.toString();

            // A bare "xomo_debug" host with no path maps to "/xomo_debug", which the alias table
            // then turns into "/debug".
            if (this.path != null && this.path.length() == 0 && "xomo_debug".equals(url.getHost())) {
                this.path = "/xomo_debug";
            }

            // The alias is resolved before the route lookup, so an alias like "/web" picks up the
            // class registered for "/html".
            this.path = resolveAlias(this.path);

            // An unknown path keeps a null class and factory, so createFragment has nothing to
            // build unless a later interstitial or tab redirect replaces them.
            Nav route = routesByPath.get(this.path);
            if (route != null) {
                className = route.className;
                fragmentFactory = route.fragmentFactory;
            }
        }

        // If getQueryParameterNames throws, the set stays empty and no query params are read.
        Set<String> args = new HashSet<>();
        try {
            args = url.getQueryParameterNames();
        } catch (IllegalArgumentException e) {
            Logger.debug(TAG, e.getMessage());
        }

        // Each name loses every "android_" substring and is then mapped through the param aliases.
        // For example, "android_url" becomes "url", which becomes "target_url". Params whose name
        // or value ends up empty are dropped.
        for (String arg : args) {
            // getQueryParameter returns the decoded value of the first occurrence, so
            // "?tab=a&tab=b" keeps only "a".
            String value = url.getQueryParameter(arg);
            String paramName = resolveParamAlias(arg);
            if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(value)) {
                // apply any special params
                value = applyParam(paramName, value);
                // The stored value is applyParam's result, which can differ from the url's, as
                // with the top-filter placeholder. applyParam may already have switched the path,
                // so the tabs check below sees the new path.
                params.put(paramName, value);
            }
        }

        // Any "tabs" param forces the generic tabs route, whatever path the url named.
        if (!"/tabs".equals(this.path) && params.containsKey("tabs")) {
            this.path = "/tabs";
        }

        if ("/tabs".equals(this.path)) {
            // Tab containers are never tracked as screens themselves.
            params.put("dont_track_screen", "1");
        }

        // This is true for every url that reached this point with a scheme, which includes those
        // given the db-name prefix above.
        absolute = url.getScheme() != null;

        // Saved params must be merged before the tab redirect, because they may carry the "tabs"
        // value that triggers it.
        applySavedParams();
        applyTabRedirect();
    }

    /**
     * Creates a navigation to the given data object
     */
    public Nav(DataObject obj) {
        // The object's description is used as the route path.
        this(resolveAlias(obj.getDescription()));

        // obj_types gets the single type name; findModel falls back to this first entry when the
        // table lookup by path finds nothing.
        setObjTypes(new String[]{obj.getTypeName()});

        // serial starts empty, so an object without a serial lets its original serial become the
        // wildcard. With serial "12" and original "ab", the wildcard is "12"; with no serial and
        // original "ab", it is "ab".
        String serial = "";
        String objSerial = obj.getSerialString();
        if (objSerial != null) {
            setSerial(objSerial);
            serial = objSerial;
        }

        String wildcard;
        String originalSerial = obj.getOriginalSerial();
        if (originalSerial != null) {
            setOriginalSerial(originalSerial);
            // the serial wins over the original serial when there is one
            wildcard = TextUtils.isEmpty(serial) ? originalSerial : serial;
        } else {
            wildcard = serial;
        }

        // An empty wildcard removes the param through setParam, so an object with neither serial
        // gets no trailing segment in toUriString.
        setWildcardSerial(wildcard);
        // pid is stored here, but toUriString never writes it into the url.
        setPid(StorageManager.getDbName());
    }

    /**
     * Returns -1 for missing, empty or non-numeric values.
     */
    private long parseLong(String num) {
        if (!TextUtils.isEmpty(num)) {
            try {
                return Long.parseLong(num);
            } catch (NumberFormatException e) {
                // The exception is only logged and -1 returned, so callers cannot tell a malformed
                // value from a missing one.
                Logger.error(TAG, "invalid param to long", e);
            }
        }

        return -1;
    }

    /**
     * Only one level of aliasing is applied. An alias that points to another alias is not followed
     * further.
     */
    private static String resolveAlias(String path) {
        String s = path == null ? null : aliases.get(path);
        return s == null ? path : s;
    }

    private static FragmentFactory findFactory(String path) {
        // Exact-path lookup: the caller resolves aliases first, and an unknown path gives no
        // factory.
        Nav secUrl = routesByPath.get(path);
        if (secUrl == null) {
            return null;
        }

        return secUrl.fragmentFactory;
    }

    private static String resolveParamAlias(String path) {
        // Every occurrence of "android_" is removed, not just a prefix.
        String s = path == null ? null : path.replace("android_", "");
        // For "android_obj_type", stripping gives "obj_type" and the alias gives "obj_types"; a
        // name without an alias is returned stripped but otherwise unchanged.
        String alias = s == null ? null : paramAliases.get(s);
        return alias == null ? s : alias;
    }

    private boolean hasFlag(String flag) {
        return isFlagSet(flag);
    }

    /**
     * Used internally to return stored json parameters
     */
    private JSONObject getJsonParam(String param) {
        // Returns null for a blank name, a blank value or unparsable JSON.
        if (!Util.isNotBlank(param)) {
            return null;
        }

        String s = params.get(param);
        if (!Util.isNotBlank(s)) {
            return null;
        }

        JSONObject prefs = null;
        try {
            // Only a JSON object parses here, so a stored array such as "[1]" fails and the method
            // returns null.
            prefs = new JSONObject(s);
        } catch (JSONException e) {
            Logger.debug(TAG, e.getMessage());
        }

        return prefs;
    }

    /**
     * Used internally to get request param that encodes a list of strings
     */
    private String[] getStringArrayParam(String paramName) {
        String paramValue = params.get(paramName);
        // A null or empty value gives null, not an empty array. "a,b" gives ["a", "b"].
        String[] types = (paramValue == null || paramValue.length() == 0) ? null : paramValue.split(",");
        return types;
    }

    /**
     * Used internally to return stored java URI parameters
     */
    private URI getUriParam(String param) {
        // A missing param is read as "".
        String urlStr = getParam(param);
        return URI.create(urlStr);
    }

    /**
     * Returns a copy of the navigation registered for the given class, or null if there is none.
     *
     * @param clset the class from which we want to build the Nav
     */
    public static Nav forClass(Class clset) {
        // getName gives the fully qualified name, which is the form registerRoutes used for
        // compiled-in classes.
        return forClassName(clset.getName());
    }

    public static void register(String path, String className) {
        register(path, className, null);
    }

    private static void register(String path, String className, FragmentFactory creator) {
        Nav route = new Nav(path, className, null, creator, false);
        // The route is keyed by the alias-resolved path, so registering a path that is also an
        // alias stores it under the alias target.
        routesByPath.put(route.getPath(), route);
        // Routes with a null class can be found by path but not by class. When two paths share a
        // class, the last one registered wins for forClassName. For example, SchedulePagerFragment
        // maps to "/schedule_with_categories", and AttendeeTabFragment maps to "/attendees".
        if (className != null) {
            routesByClass.put(className, route);
        }
    }

    private void setJsonParam(String param, JSONObject json) {
        // A null object removes the param; otherwise its JSON text is stored, and getJsonParam
        // parses it back.
        if (json == null) {
            params.remove(param);
        } else {
            params.put(param, json.toString());
        }
    }

    /**
     * A null or empty array removes the param. Otherwise the values are stored joined by commas,
     * so values that contain commas split differently when read back.
     */
    private void setStringArrayParam(String paramName, String[] strings) {
        if (strings == null || strings.length == 0) {
            params.remove(paramName);
        } else {
            params.put(paramName, TextUtils.join(",", strings));
        }
    }

    /**
     * Parses a url into this instance's attributes
     *
     * @param comps comps the components of the url that has been detected as a pin share.
     * @return whether the comps and url are a pin share
     */
    private boolean handlePinShare(String[] comps, Uri url) {
        // If the components are a pin share format or the host demarks the pin
        // share format grab the code (the last component when in path format)
        String code = comps.length > 1 && "pin".equals(comps[1]) ? comps[comps.length - 1]
                : comps.length == 1 && comps[0].length() == 0 ? url.getHost() : null;

        // Two forms qualify. In a "/pin/..." path, the code is the last component, so
        // "/pin/x/45.5_-73.6_hi" gives "45.5_-73.6_hi". When comps is a single empty string, the
        // code is the url's host.
        if (code != null) {
            String[] parts = code.split("_");
            // At least three underscore-separated parts are needed, and the first two must parse
            // as doubles. "45.5_-73.6_hi" gives lat 45.5, lng -73.6 and message "hi". Any parts
            // after the third are not part of the message.
            if (parts.length > 2) {
                // like <lat>_<lng>_M_message_here
                try {
                    // A non-numeric lat or lng throws before any field is changed, so the url is
                    // then parsed as an ordinary route.
                    double lat = Double.parseDouble(parts[0]);
                    double lon = Double.parseDouble(parts[1]);

                    // The path is set directly, with no alias resolution. If "/share_pin" is not
                    // registered, className keeps its previous value.
                    path = "/share_pin";
                    Nav route = routesByPath.get(path);
                    if (route != null) {
                        className = route.className;
                    }

                    // The fullscreen flag is stored as "1", and setLocation stores lat and lng as
                    // decimal strings that getLocation reads back.
                    setFullscreen(true);

                    setLocation(GlobalStats.createLocation(lat, lon));

                    if (parts.length > 2) {
                        try {
                            // URLDecoder turns "+" into a space and decodes percent escapes, so
                            // "hello+there" becomes "hello there"; a malformed escape is logged
                            // and leaves no message.
                            String message = URLDecoder.decode(parts[2], "utf-8");
                            setMessage(message);
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            Logger.error(TAG, "parseOldPinSharingFormat", e);
                        }
                    }

                    // True tells the constructor that the path is already set, so it skips its own
                    // path building and route lookup.
                    return true;
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }

        return false;
    }

    public String getEmailSubject() {
        return params.get("email_subject");
    }

    private void applySavedParams() {
        // ScreenHelper supplies the configured params for this navigation. putAll overwrites, so a
        // saved key replaces a value parsed from the url or set by a constructor.
        Map<String, String> prefs = ScreenHelper.getInstance().getParams(this);
        if (prefs == null) {
            return;
        }

        params.putAll(prefs);
    }

    // screens with configured tabs are shown through the /tabs route
    private void applyTabRedirect() {
        // The search screen keeps its own path and stores its tabs under "search_tabs", not
        // "tabs", so it is never redirected to "/tabs".
        if ("/search".equals(this.path)) {
            // Tabs already carried by the navigation win; configured search tabs are fetched only
            // when there are none and legacy search is off.
            if (!AppConfig.isSearchLegacyEnabled() && !hasSearchTabs()) {
                JSONArray tabs = ScreenHelper.getInstance().getTabs(this);
                setSearchTabs(tabs);
            }
            return;
        }

        // Tabs already present, from the url or saved params, are kept. Otherwise configured tabs
        // are fetched, and setTabs stores nothing when that result is empty, which leaves the path
        // unchanged.
        if (!hasTabs()) {
            JSONArray tabs = ScreenHelper.getInstance().getTabs(this);
            setTabs(tabs);
        }

        // The class and factory are only replaced when "/tabs" is registered. Otherwise the old
        // class stays with the new path.
        if (hasTabs()) {
            this.path = "/tabs";
            Nav route = routesByPath.get(path);
            if (route != null) {
                className = route.className;
                fragmentFactory = route.fragmentFactory;
            }
        }
    }

    /**
     * Looks up the data object for a certain serial.
     *
     * @param serial refers to the dataObject serial we want to resolve.
     * @return returns the dataObject corresponding to the serial.
     */
    private DataObject findModel(long serial) {
        DataObject obj;

        // getObjTypes splits the comma list, so obj_types "venue,event" makes "venue" the type
        // used below.
        String[] types = getObjTypes();
        // Only the first object type is used.
        String type = (types == null || types.length == 0) ? null : types[0];

        // first lookup by the db table type because sometimes that type value
        // is the same as the type value for the model that owns that table which
        // leads to a situation where you have the same serial in the backend
        // model type etc tables
        obj = DataObject.fromTableSerial(this.path, serial);

        // and if that fails, then try looking up by model type if you have it
        if (obj == null && !TextUtils.isEmpty(type)) {
            // first try the dispatch table
            obj = ModelUtils.createModel(type, serial);
            // When the dispatch table returns null, the generic type lookup is tried; if both
            // fail, or no type is stored, the method returns null.
            if (obj == null) {
                obj = DataObject.fromTypeSerial(type, serial);
            }
        }

        return obj;
    }

    private void setIntParam(String name, int num) {
        // Ints are stored as decimal text, which getIntParamOr parses back.
        params.put(name, Integer.toString(num));
    }

    public static String getClassNameFor(String path) {
        // Exact-path lookup with no alias resolution, so "/web" gives null here, while new
        // Nav("/web") picks up the class registered for "/html".
        Nav route = routesByPath.get(path);
        return route == null ? null : route.className;
    }

    /**
     * Returns a Navigation for a specified className, or null if the URL does not have a
     * valid className
     */
    public static Nav forClassName(String clsId) {
        Logger.debug(TAG, "Getting Nav for " + clsId);
        Nav rt = routesByClass.get(clsId);
        if (rt == null) {
            // An unknown class is logged as an error, and the caller gets null, which it has to
            // check.
            Logger.error(TAG, "MAJOR: className " + clsId + " is not recognized as a valid Nav class");
            return null;
        }
        return new Nav(rt);
    }

    /**
     * Returns a Navigation for a specified path, or null if the URL does not have a
     * valid path
     */
    public static Nav forPath(String path) {
        // The path must match exactly: aliases are not resolved, and no saved params or tab
        // redirect are applied to the returned copy.
        Nav rt = routesByPath.get(path);
        return rt == null ? null : new Nav(rt);
    }

    public static String getUrlScheme() {
        return urlScheme;
    }

    public String getPath() {
        return path;
    }

    public boolean hasClassName() {
        // False for routes registered with a null class, such as "/action_link", and for url paths
        // that matched no route.
        return !TextUtils.isEmpty(className);
    }

    public String getClassName() {
        return className;
    }

    public Uri toUri() {
        // Includes the scheme and host once registerRoutes has set the scheme; before that, the
        // string starts with the path.
        return Uri.parse(toUriString(true));
    }

    public URI toJavaUri() {
        return URI.create(toUriString(true));
    }

    /**
     * The wildcard serial becomes a trailing path segment and "pid" is left out, so parsing the
     * result back reproduces the same path and wildcard. Values are URL-encoded but keys are not,
     * and query order follows HashMap iteration. For example, path "/venues", wildcard "7" and
     * title "A B" give "/venues/7?title=A+B".
     */
    public String toUriString(boolean includeSchemeAndHost) {
        StringBuilder sb = new StringBuilder();
        // Scheme and host are only written once registerRoutes has set a non-empty scheme.
        if (includeSchemeAndHost && !getUrlScheme().equals("")) {
            String host = (this.host == null) ? "" : this.host;

            sb.append(getUrlScheme());
            sb.append("://");
            sb.append(host);
        }

        if (custom) {
            sb.append("/custom");
        }

        sb.append(this.path);

        String wildcard = getWildcardSerial();
        if (wildcard != null) {
            sb.append("/");
            sb.append(wildcard);
        }

        boolean first = true;
        Set<String> keys = params.keySet();
        for (String key : keys) {
            if ("pid".equals(key) || "wildcard_serial".equals(key)) {
                continue;
            }

            // The first key written gets "?" and the others get "&", so a navigation holding only
            // pid and a wildcard serial gets no query part at all.
            sb.append(first ? "?" : "&");
            first = false;
            sb.append(key);
            sb.append("=");
            String v = params.get(key);
            try {
                // URLEncoder does form encoding, so spaces become "+" rather than "%20", and
                // getQueryParameter turns "+" back into a space when the url is parsed again.
                v = URLEncoder.encode(v, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error(TAG, "urlString", e);
            }
            sb.append(v);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // The same as toUriString(false): no scheme and no host, only the path, the wildcard and
        // the query.
        return toUriString(false);
    }

    // **********************************
    // common setters follow
    // **********************************

    private void setFlag(String name, boolean tf) {
        // Flags are stored as "1" or removed. getBoolParam reads "1", "true" and "TRUE" as true.
        if (tf) {
            params.put(name, "1");
        } else {
            params.remove(name);
        }
    }

    /**
     * Called only from the Uri constructor, once for each query param. It returns the value to
     * store, and for interstitial_fg_url it also rewrites this navigation's path, class and
     * factory.
     */
    private String applyParam(String name, String value) {

        // replace the top filter placeholder with the stored value
        if ("{:user.top_filter:}".equals(value)) {
            // The top filter is concatenated into a string, so whatever SyncPrefs returns is
            // stored in its text form.
            value = "" + SyncPrefs.getTopFilter();
        }

        // The copy is taken before the path changes, so the redirect points to the original
        // screen. It only holds the params read before this one, in HashMap iteration order.
        if ("interstitial_fg_url".equals(name) && !"/interstitial_image".equals(path) && !"/interstitial_video".equals(path)) {
            // turn this navigation into an interstitial that redirects to the original one
            String fgUrl = value;
            // The copy does not hold interstitial_fg_url yet, because the constructor stores the
            // value only after applyParam returns, so the redirect url does not carry that param.
            // For "/venues/7?interstitial_fg_url=clip.mp4", the redirect is "/venues/7" and this
            // navigation becomes the video interstitial.
            Nav nav = new Nav(this);
            String storedUrl = null;

            // Only non-http values are looked up as theme keys. The chosen screen is video when
            // either the raw value or the themed value ends in ".mp4", compared
            // case-insensitively.
            if (!Util.isHttpUrl(value)) {
                // ThemeLookup.getString is consulted for non-http values; when it returns null,
                // only the raw value decides between video and image.
                storedUrl = ThemeLookup.getString(fgUrl);
            }

            setInterstitialFgUrl(fgUrl);
            setRedirect(nav.toJavaUri());
            // For "clip.MP4" the lowercased value ends in ".mp4", so the video route is chosen;
            // for "splash.png" with no themed value, the image route is chosen.
            nav = fgUrl.toLowerCase().endsWith(".mp4") || (storedUrl != null && storedUrl.toLowerCase().endsWith(".mp4")) ?
                    new Nav("/interstitial_video") : new Nav("/interstitial_image");
            // The path, className and the factory now belong to the interstitial route.
            this.path = nav.getPath();
            className = nav.className;
            fragmentFactory = nav.fragmentFactory;
            // Stored as "true", which isHideActionbar reads as set.
            setHideActionbar(true);
        }

        // The value is returned unchanged in the interstitial case too, so the constructor stores
        // interstitial_fg_url, where getForegroundUrl and getInterstitialFgUrl read it.
        return value;
    }

    /**
     * Unlike setFlag, this stores "false" explicitly instead of removing the key.
     */
    private void setBoolParam(String param, boolean tf) {
        params.put(param, String.valueOf(tf));
    }

    private void setParam(String name, String value) {
        // An empty or null value removes the param rather than storing "".
        if (TextUtils.isEmpty(value)) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
    }

    public void setAlertBackground(boolean tf) {
        setFlag("alert_background", tf);
    }

    public void setPrefs(JSONObject prefs) {
        // Stored as JSON text and read back by getPrefs; a null object removes it.
        setJsonParam("prefs", prefs);
    }

    public void setTitle(String paramValue) {
        setParam("title", paramValue);
    }

    /**
     * Stores the single "tab" param, which is separate from the "tabs" array that triggers the tab
     * redirect.
     */
    public void setTab(String paramValue) {
        setParam("tab", paramValue);
    }

    public void setTabs(JSONArray tabs) {
        // Empty or null tabs leave any existing "tabs" value untouched. Nothing is removed.
        if (!JsonUtils.isEmpty(tabs)) {
            // Setting tabs after construction does not move this navigation to "/tabs", because
            // the redirect runs only inside the constructors.
            setParam("tabs", tabs.toString());
        }
    }

    public void putAllJson(JSONObject params) {
        // Existing keys are overwritten, and keys are alias-resolved as in putJsonParams.
        putJsonParams(params, false);
    }

    public void setSearchTabs(JSONArray tabs) {
        // As with setTabs, a null or empty array leaves the current value in place.
        if (!JsonUtils.isEmpty(tabs)) {
            setParam("search_tabs", tabs.toString());
        }
    }

    /**
     * The onlyIfAbsent check uses the raw key, before alias resolution. A json key like "url" is
     * therefore still written over an existing "target_url".
     */
    public void putJsonParams(JSONObject json, boolean onlyIfAbsent) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                if (onlyIfAbsent && params.get(key) != null) {
                    continue;
                }

                String value = json.getString(key);
                key = resolveParamAlias(key);

                // The key is aliased before it is written, so "nav_title" lands in "title", where
                // getTitle reads it.
                params.put(key, value);
            } catch (JSONException e) {
                // this doesn't happen b/c key came from keys()
                Logger.debug(TAG, e.getMessage());
            }
        }
    }

    /**
     * Sets the force login flag for this navigation meaning that when
     * this URL is used for navigation, the user will be automatically directed to the
     * login screen if the user is determined to not be logged in.
     */
    public void setForceLogin(boolean forceLogin) {
        // Stored as "true" or "false"; isForceLogin reads it with a false default.
        setBoolParam("force_login", forceLogin);
    }

    public void setMessage(String message) {
        setParam("message", message);
    }

    public void setAlertMessage(String alertMessage) {
        setParam("alert_message", alertMessage);
    }

    public void setAlertTitle(String alertTitle) {
        setParam("alert_title", alertTitle);
    }

    public void setAlertNav(String navStr) {
        setParam("alert_nav", navStr);
    }

    public void setAlertChannelId(String alertChannelId) {
        setParam("alert_channel_id", alertChannelId);
    }

    public void setTargetUrl(String targetUrl) {
        setParam("target_url", targetUrl);
    }

    public void setForceLandscape(boolean forceLandscape) {
        setBoolParam("force_landscape", forceLandscape);
    }

    /**
     * Stored under "search_query", the same key that a url's "default_search_term" maps to.
     */
    public void setSearchQuery(String query) { setParam("search_query", query); }

    public void setSessionId(String sessionId) { setParam("session_id", sessionId); }

    public void setRedirect(URI redirectUrl) {
        // An empty URI gives an empty string, which setParam turns into a removal of the redirect.
        setParam("redirect", redirectUrl.toString());
    }

    public void setWildcardSerial(String serial) {
        // Also the trailing path segment that toUriString writes; an empty value removes it.
        setParam("wildcard_serial", serial);
    }

    public void setOriginalSerial(String originalSerial) {
        setParam("original_serial", originalSerial);
    }

    public void setSerial(String serial) {
        // resolveModel tries this after the wildcard serial, and uses category when it is empty.
        setParam("serial", serial);
    }

    public void setParentRef(String parentRef) {
        setParam("parent_ref", parentRef);
    }

    public void setEditing(boolean editing) {
        setFlag("editing", editing);
    }

    public void setFullscreen(boolean fullscreen) {
        setFlag("fullscreen", fullscreen);
    }

    public void setSelectedTab(int selectedTab) {
        // Stored as text; getSelectedTab gives -1 when it was never set.
        setIntParam("selected_tab", selectedTab);
    }

    public void setCategory(String category) {
        setParam("category", category);
    }

    public void setMenuId(int menuId) {
        setIntParam("menu_id", menuId);
    }

    public void setMenuText(String menuText) {
        setParam("menu_text", menuText);
    }

    public void setLocation(Location location) {
        // A null location clears both coordinates together, so this setter never leaves one
        // coordinate without the other.
        if (location == null) {
            params.remove("lat");
            params.remove("lng");
        } else {
            params.put("lat", Double.toString(location.getLatitude()));
            params.put("lng", Double.toString(location.getLongitude()));
        }
    }

    public void setDisableLoginCheck(boolean disableLoginCheck) {
        setBoolParam("disable_login_check", disableLoginCheck);
    }

    public void setImageUrl(String imageUrl) {
        setParam("image_url", imageUrl);
    }

    public void setShowOverlay(boolean showOverlay) {
        setBoolParam("show_overlay", showOverlay);
    }

    public void setSomeFilters(String someFilters) {
        setParam("some_filters", someFilters);
    }

    public void setAllLeaves(boolean allLeaves) {
        setBoolParam("all_leaves", allLeaves);
    }

    public void setInterstitialFgUrl(String url) {
        setParam("interstitial_fg_url", url);
    }

    public void setHideActionbar(boolean hideActionbar) {
        setBoolParam("hide_actionbar", hideActionbar);
    }

    public void setCanGoBack(boolean canGoBack) {
        setBoolParam("can_go_back", canGoBack);
    }

    public void setBeaconMajor(String beaconMajor) {
        setParam("beacon_major", beaconMajor);
    }

    public void setBeaconActionId(String beaconActionId) {
        setParam("beacon_action_id", beaconActionId);
    }

    public void setDirectionsVenue(long venueSerial) {
        // The serial is stored as decimal text, so -1 is stored as "-1" rather than removed.
        setParam("directions_venue", String.valueOf(venueSerial));
    }

    public void setPid(String pid) {
        // A null or empty pid removes the param.
        if (pid == null || pid.length() == 0) {
            params.remove("pid");
        } else {
            params.put("pid", pid);
        }
    }

    public void setObjTypes(String[] objTypes) {
        setStringArrayParam("obj_types", objTypes);
    }

    public void setHtml(String html) {
        setParam("html", html);
    }

    public void setGalleryThumbnails(boolean galleryThumbnails) { setFlag("gallery_thumbnails", galleryThumbnails); }

    public void copyBundle(Bundle b) {
        // Values are stored with toString, and keys are alias-resolved. Null values are skipped.
        for (String key : b.keySet()) {
            String alias = resolveParamAlias(key);
            // Values of any type are stored through toString, so an int extra 3 becomes "3" and a
            // boolean true becomes "true".
            Object val = b.get(key);
            if (val != null) {
                params.put(alias, val.toString());
            }
        }
    }

    public String getPageLabel() {
        // Computed by ScreenHelper on every call and never stored in params.
        return ScreenHelper.getInstance().getPageLabel(this);
    }

    public String getSerial() {
        return params.get("serial");
    }

    public String getOriginalSerial() {
        return params.get("original_serial");
    }

    public String getCategory() {
        return params.get("category");
    }

    public long getRegion() {
        String region = params.get("region");
        // -1 when the region is missing or not a number.
        return parseLong(region);
    }

    /**
     * A missing or empty parent ref reads as "0".
     */
    public String getParentRef() {
        String param = params.get("parent_ref");
        return TextUtils.isEmpty(param) ? "0" : param;
    }

    public int getNavigationPageRef() {
        // -1 when the param is missing or not an int.
        return getIntParam("navigation_page_ref");
    }

    public String getSection() {
        return params.get("section");
    }

    public String getMessage() {
        return params.get("message");
    }

    public String getEmailRecipient() {
        return params.get("email_recipient");
    }

    public String getEmailBody() {
        return params.get("email_body");
    }

    public String getAction() {
        return params.get("action");
    }

    public String getTab() {
        return params.get("tab");
    }

    public String getPostData() {
        // Returns "" when absent, unlike getMessage and the other getters that read params
        // directly and return null.
        return getParam("post_data");
    }

    /**
     * The navigation is rebuilt from its scheme-less string, so the copy has the alert message
     * cleared while this one keeps it.
     */
    public PendingIntent createPendingIntent(int pushId) {
        // copy of this navigation without the alert message
        Nav mn = new Nav(Uri.parse(toUriString(false)));
        // The copy was built by the full Uri constructor, so it also went through aliasing, saved
        // params and the tab redirect; only its alert message is removed here, and setParam drops
        // the key for a null value.
        mn.setAlertMessage(null);

        Context context = Controller.getContext();

        // The copy travels as an android Uri in the "navigation" extra, and the push id travels as
        // a second extra.
        Intent baseIntent = new Intent(context, Loader.getMainActivityClass());
        baseIntent.putExtra("navigation", mn.toUri());
        baseIntent.putExtra("com.selbero.azimov.constants.NOTIFICATION_ID", pushId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack adds the parent activities declared for DualPanelActivity, so going back
        // from the opened screen leads through them.
        stackBuilder.addParentStack(DualPanelActivity.class);
        stackBuilder.addNextIntent(baseIntent);

        // pushId is the request code, so each push id gets its own PendingIntent. Reusing an id
        // replaces the extras of the earlier one.
        return stackBuilder.getPendingIntent(pushId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The registered factory is tried first. If it is missing or returns null, the class is
     * created reflectively through its no-argument constructor and given this navigation as
     * arguments. A class of any other type gives null.
     */
    public Fragment createFragment() {
        Fragment frag = null;
        if (fragmentFactory != null) {
            // A factory may return null to leave creation to the reflective path below.
            frag = fragmentFactory.createFragment(this);
        }

        if (frag == null) {
            // Also reached when there is no factory; if Util.loadClass returns null, the method
            // returns null.
            Class<?> clz = Util.loadClass(className);

            if (clz != null) {
                try {
                    // Instantiation errors are only logged at debug level, and the method then
                    // returns null.
                    Object fr = clz.newInstance();
                    if (fr instanceof Fragment) {
                        frag = (Fragment) fr;

                        Bundle args = new Bundle();
                        // The navigation reaches the fragment through its arguments via
                        // NavigationBundle; a fragment made by a factory gets whatever arguments
                        // that factory set.
                        NavigationBundle.putNavigation(this, args);
                        frag.setArguments(args);
                    }
                } catch (IllegalAccessException e) {
                    Logger.debug(TAG, "IllegalAccessException: " + e.getMessage());
                } catch (InstantiationException e) {
                    Logger.debug(TAG, "InstantiationException: " + e.getMessage());
                }
            }
        }

        return frag;
    }

    /**
     * The class is instantiated once, only to test its type, and the answer is cached on this
     * instance. An unknown or non-instantiable class counts as not an activity.
     */
    public boolean isActivity() {
        if (activityFlag == null) {
            Class<?> clz = Util.loadClass(getClassName());
            boolean act;
            if (clz != null) {
                Object instance = null;
                try {
                    instance = clz.newInstance();
                } catch (InstantiationException e) {
                    Logger.debug(TAG, "InstantiationException: " + e.getMessage());
                } catch (IllegalAccessException e) {
                    Logger.debug(TAG, "IllegalAccessException: " + e.getMessage());
                }
                act = instance instanceof Activity;
            } else {
                act = false;
            }
            // Cached even when false, so later calls neither load nor instantiate the class again.
            activityFlag = act;
        }
        return activityFlag;
    }

    public String[] getObjTypes() {
        return getStringArrayParam("obj_types");
    }

    /**
     * Returns -1 when the serial is missing or not a number.
     */
    public int getSerialAsInt() {
        // The long is cast to int, which keeps only the low 32 bits: a serial of 4294967297 gives
        // 1.
        return (int) parseLong(getSerial());
    }

    /**
     * The date (millis) a schedule opens filtered to, or -1 for none.
     */
    public long getFilterDate() {
        return parseLong(params.get("filter_date"));
    }

    public long getPage() {
        String page = params.get("page");
        return parseLong(page);
    }

    /**
     * Returns the venue corresponding to the serial stored in this navigation, or null.
     */
    public Venue resolveVenue() {
        // Null when no model is found or when the model is of another type, such as an Event.
        DataObject obj = resolveModel();
        if (obj instanceof Venue) {
            return (Venue) obj;
        }

        return null;
    }

    /**
     * Returns the dataObject corresponding to the serial number stored in this navigation
     * bundle.
     */
    public DataObject resolveModel() {

        // first look for a wildcard serial
        String wildcardSerial = getWildcardSerial();
        if (wildcardSerial != null) {
            // try it as an int, then as a string
            DataObject wc = null;
            try {
                // A wildcard of "42" is looked up as 42. A wildcard of "abc" finds nothing this
                // way, so the original serial, if any, is mapped through
                // DataObject.serialForOriginal with this path.
                wc = findModel(Long.parseLong(wildcardSerial));
            } catch (NumberFormatException nfe) {
                // not an integer - fall through and try as a string
            }

            if (wc == null) {
                String originalSerial = getOriginalSerial();
                if (!TextUtils.isEmpty(originalSerial)) {
                    wc = findModel(DataObject.serialForOriginal(path, originalSerial));
                }
            }

            // When the wildcard finds nothing, the serial and category params are tried next.
            if (wc != null) {
                return wc;
            }
        }

        String origSerial = getSerial();
        long serialLong;
        // This assignment only runs when "serial" is empty, so origSerial then holds the category.
        // When both are empty, the original serial supplies the number instead.
        if (TextUtils.isEmpty(origSerial) && TextUtils.isEmpty(origSerial = getCategory())) {
            String originalSerial = getOriginalSerial();
            if (TextUtils.isEmpty(originalSerial)) {
                return null;
            }
            serialLong = DataObject.serialForOriginal(path, originalSerial);
        } else {
            // With serial "" and category "7", origSerial holds "7", and the parse below makes the
            // lookup use 7.
            serialLong = -1;
        }

        // A non-numeric serial or category keeps the value set above: -1, or the serial mapped
        // from the original.
        try {
            serialLong = Long.parseLong(origSerial);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "invalid serial " + origSerial, e);
        }

        DataObject obj = findModel(serialLong);
        // With the current_event flag, a venue that has a current event resolves to that event. -1
        // means it has none.
        if (obj instanceof Venue && isCurrentEvent()) {
            Venue venue = (Venue) obj;
            long eventSerial = venue.getCurrentEventSerial();
            if (eventSerial > -1) {
                // Only the serial is passed on, so the event is built from that number alone.
                obj = new Event(eventSerial);
            }
        }

        return obj;
    }

    public String getSearchQuery() {
        return getParam("search_query");
    }

    public boolean isAudioCancel() {
        return hasFlag("audio_cancel");
    }

    public boolean isEditing() {
        return hasFlag("editing");
    }

    public String getWildcardSerial() {
        return params.get("wildcard_serial");
    }

    public Location getLocation() {
        // The two decimal strings written by setLocation are handed to LocationUtil.
        return LocationUtil.parseLocation(params.get("lat"), params.get("lng"));
    }

    public boolean isDontTrackScreen() {
        // The Uri constructor sets this for every "/tabs" navigation it builds.
        return isFlagSet("dont_track_screen");
    }

    /**
     * Only keys present in both maps can count. A value of "*" matches anything. Otherwise the two
     * comma lists must share at least one item. With {"obj_types":"a,b","x":"*"} against obj_types
     * "b,c" and x "1", the count is 2.
     */
    public int countMatchingParams(JSONObject jparams) {
        Iterator<String> keys = jparams.keys();
        int count = 0;
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                String paramVal = jparams.getString(key);

                String actParam = params.get(key);
                if (paramVal == null || actParam == null) {
                    continue;
                }

                if ("*".equals(paramVal) || ArrayUtils.containsAny(paramVal.split(","), actParam.split(","))) {
                    count++;
                }
            } catch (JSONException e) {
                // A failing key is printed and skipped, and counting goes on with the remaining
                // keys.
                e.printStackTrace();
            }
        }

        return count;
    }

    public boolean getBoolParam(String param, boolean _default) {
        String value = params.get(param);
        // An empty or missing value gives the default. Any other value that is neither "1" nor
        // "true", ignoring case, gives false.
        return TextUtils.isEmpty(value) ? _default : "1".equals(value) || Boolean.parseBoolean(value);
    }

    /**
     * Only path and params are compared. Class, factory, host and the custom flag are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Nav r = (Nav) o;

        if (path != null ? !path.equals(r.path) : r.path != null) return false;
        if (params != null ? !params.equals(r.params) : r.params != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal navigations hash alike; changing
        // params after a navigation is used as a HashMap key changes its hash.
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }

    /**
     * Will return whether this url represents the current event in the context of it's account
     */
    public boolean isCurrentEvent() {
        return hasFlag("current_event");
    }

    /**
     * A missing, empty or non-int value gives the default.
     */
    public int getIntParamOr(String param, int defaultVal) {
        String value = params.get(param);
        if (!TextUtils.isEmpty(value)) {
            try {
                // "12" gives 12, while "3000000000" is outside the int range, so parseInt throws
                // and the default is returned.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Logger.error(TAG, "getQueryInt", e);
            }
        }

        return defaultVal;
    }

    public boolean isFlagSet(String param) {
        // Every flag getter that goes through here uses a false default.
        return getBoolParam(param, false);
    }

    /**
     * A missing param reads as "", never null.
     */
    public String getParam(String name) {
        String s = params.get(name);
        return s == null ? "" : s;
    }

    public int getIntParam(String param) {
        // -1 stands for a missing or unparsable value in all the int getters below.
        return getIntParamOr(param, -1);
    }

    public boolean canGoBack() {
        // Defaults to true when absent; any present value other than "1" or "true", such as "0",
        // gives false.
        return getBoolParam("can_go_back", true);
    }

    public String getTitleText() {
        return getParam("title");
    }

    public URI getRedirect() {
        // Holds the original screen for an interstitial made by applyParam; when absent, "" gives
        // an empty URI.
        return getUriParam("redirect");
    }

    public String getForegroundUrl() {
        // Reads the same key as getInterstitialFgUrl.
        return getParam("interstitial_fg_url");
    }

    public int getTopFilter() {
        return getIntParam("top_filter");
    }

    public boolean isShowChildEvents() {
        return hasFlag("show_child_events");
    }

    public int getWidth() {
        return getIntParam("width");
    }

    public int getHeight() {
        return getIntParam("height");
    }

    public Nav getAlertNav() {
        // The stored string goes through the full Uri constructor, so aliases, saved params and
        // the tab redirect apply to the returned navigation.
        String navStr = getParam("alert_nav");
        if (TextUtils.isEmpty(navStr)) {
            return null;
        }

        return new Nav(Uri.parse(navStr));
    }

    public String getAlertMessage() {
        return getParam("alert_message");
    }

    public String getAlertChannelId() {
        return getParam("alert_channel_id");
    }

    public String getAlertOk() {
        return getParam("alert_ok");
    }

    public String getAlertOkUrl() {
        return getParam("alert_ok_url");
    }

    public String getAlertCancel() {
        return getParam("alert_cancel");
    }

    public String getAlertCancelUrl() {
        return getParam("alert_cancel_url");
    }

    public String getBarcodeFormat() {
        return getParam("barcode_format");
    }

    public String getImageUrl() {
        return getParam("image_url");
    }

    public String getTargetUrl() {
        return getParam("target_url");
    }

    public String getLevel() {
        return getParam("level");
    }

    public boolean isAnalyticsEnabled() {
        // Defaults to true, so analytics stay on unless the param holds a value other than "1" or
        // "true".
        return getBoolParam("analytics_enabled", true);
    }

    public String getAlertPictureUrl() {
        return getParam("alert_picture_url");
    }

    public boolean isSmartNotification() {
        return isFlagSet("smart_notification");
    }

    public String getSource() {
        return getParam("source");
    }

    public List<String> getDetailDisplayTypesArray() {
        String[] none = new String[0];
        String types = getParam("detail_display_types");
        // An absent param gives an empty list, and "a,,b" gives ["a", "", "b"], because split
        // keeps inner empty items. The list is fixed-size and backed by the array.
        return Arrays.asList(!TextUtils.isEmpty(types) ? types.split(",") : none);
    }

    public boolean isInterstitialHideSkipButton() {
        return isFlagSet("interstitial_hide_skip_button");
    }

    public int getInterstitialDuration() {
        return getIntParam("interstitial_duration");
    }

    /** bundle_filename is kept under its alias target_url (paramAliases). */
    public String getBundleFilename() {
        return params.get("target_url");
    }

    public String getBeaconMajor() {
        return getParam("beacon_major");
    }

    public String getInterstitialBgUrl() {
        return getParam("interstitial_bg_url");
    }

    public String getInterstitialFgUrl() {
        return getParam("interstitial_fg_url");
    }

    public String getBeaconActionId() {
        return getParam("beacon_action_id");
    }

    /**
     * Determines if an internet connection is required to view the contents of this navigation.
     */
    public boolean isInternetRequired() {
       return isFlagSet("internet_required");
    }

    public boolean isHideCellImage() {
        return isFlagSet("hide_cell_image");
    }

    public String getTitle() {
        return getParam("title");
    }

    public String getFallbackUrl() {
        return getParam("fallback_url");
    }

    /**
     * The stored value is URI-decoded before parsing. Missing or bad JSON gives an empty array.
     */
    public JSONArray getSearchTabs() {
        String tabs = getParam("search_tabs");
        JSONArray ret = new JSONArray();
        try {
            // Uri.decode undoes percent escapes, so tabs given as encoded JSON in a url also
            // parse; "" fails to parse and gives the empty array.
            tabs = Uri.decode(tabs);
            ret = new JSONArray(tabs);
        } catch (JSONException e) {
            Logger.debug(TAG, "Bad tabs json: " + e.getMessage());
        }
        return ret;
    }

    public boolean hasSearchTabs() {
        // Presence of the key counts, whatever its value.
        return params.containsKey("search_tabs");
    }

    public String getSearchType() {
        return getParam("search_type");
    }

    public boolean isOpenExternally() {
        return getBoolParam("open_externally", false);
    }

    public boolean isForceLogin() {
        return getBoolParam("force_login", false);
    }

    public boolean isForceLandscape() {
        return isFlagSet("force_landscape");
    }

    public String getGroupId() {
        return params.get("group_id");
    }

    public boolean hasTabs() {
        // True for any stored "tabs" value, even text that getTabs cannot parse; applyTabRedirect
        // relies on this check to decide the redirect.
        return params.containsKey("tabs");
    }

    public JSONArray getTabs() {
        String tabs = getParam("tabs");
        JSONArray ret = new JSONArray();
        try {
            tabs = Uri.decode(tabs);
            ret = new JSONArray(tabs);
        } catch (JSONException e) {
            Logger.debug(TAG, "Bad tabs json: " + e.getMessage());
        }
        return ret;
    }

    public String getSessionId() {
        return getParam("session_id");
    }

    public String getUaTags() {
        return getParam("ua_tags");
    }

    public JSONObject getPrefs() {
        return getJsonParam("prefs");
    }

    public String getTitleOrPageLabel() {
        String titleParam = getTitle();
        // An empty title falls back to the title ScreenHelper gives for this navigation.
        return TextUtils.isEmpty(titleParam) ? ScreenHelper.getInstance().getTitle(this) : titleParam;
    }

    /**
     * The title shown for this screen: the title param, else the screen's label.
     */
    public String getDisplayTitle() {
        return getTitleOrPageLabel();
    }

    public boolean isStartSearch() {
        return isFlagSet("start_search");
    }

    public boolean isGalleryThumbnails() {
        return hasFlag("gallery_thumbnails");
    }

    public String getToken() {
        return getParam("token");
    }

    public String getRefreshToken() {
        return getParam("refresh");
    }

    /**
     * Both tokens are required, and only the "/login" path qualifies.
     */
    public boolean hasLoginTokens() {
        String token = getToken();
        String refresh = getRefreshToken();
        // The path is compared after alias resolution, so a url to "/magic-link" that carries both
        // tokens also qualifies.
        return "/login".equals(getPath()) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refresh);
    }

    public int getMenuId() {
        return getIntParam("menu_id");
    }

    public String getSomeFilters() {
        return getParam("some_filters");
    }

    public String getMenuText() {
        return getParam("menu_text");
    }

    public boolean isAllLeaves() {
        return getBoolParam("all_leaves", false);
    }

    public boolean isHideActionbar() {
        return isFlagSet("hide_actionbar");
    }

    public String getHtml() {
        return params.get("html");
    }

    public int getSelectedTab() {
        return getIntParam("selected_tab");
    }

    /**
     * Without an "ad_page" param, some paths have fixed names and any other path uses itself
     * without the leading slash. For example, "/venues" gives "venues".
     */
    public String getAdPage() {
        String page = params.get("ad_page");
        if (page == null && "/schedule".equals(path)) {
            page = "event";
        }
        if (page == null && "/attendee_categories".equals(path)) {
            page = "attendee_categories";
        }
        if (page == null && "/attendees".equals(path)) {
            page = "attendees";
        }
        // An explicit ad_page, even "", wins over the fallbacks, because only null triggers them;
        // otherwise substring(1) drops the leading slash.
        return page == null ? path.substring(1) : page;
    }
}
