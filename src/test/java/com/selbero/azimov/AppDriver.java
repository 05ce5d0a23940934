package com.selbero.azimov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.textfield.TextInputLayout;
import com.pritelor.core.app.ProductBase;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.eventserver.EventServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Does the host's part for the app under Robolectric, and no more: runs the event server stand-in
 * where the app's base-URL setting points, launches the launcher activity, starts each activity
 * the app starts, delivers results, and passes the gates as a user would (agrees to the terms,
 * types the password that the event data gives). Used by AppRunner and the tests.
 */
public final class AppDriver {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final EventServer server;

    private AppDriver(EventServer server) {
        this.server = server;
    }

    /** Starts the event server where the app's setting API_url_prefix_secure points. */
    public static AppDriver start() throws IOException {
        // this host has no browser, so no custom tabs service to bind
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // the host is on a Wi-Fi network
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // its storage reports the free space of this machine's disk
        for (File dir : new File[] {Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            long blocks = new File(System.getProperty("java.io.tmpdir")).getUsableSpace() / 4096;
            ShadowStatFs.registerStats(dir, (int) Math.min(blocks, Integer.MAX_VALUE), (int) Math.min(blocks, Integer.MAX_VALUE),
                    (int) Math.min(blocks, Integer.MAX_VALUE));
        }
        // the normal permissions of the manifest, which the platform grants at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        // no Facebook here: the SDK's domain is one that resolves nowhere, and its https requests there go to the
        // event server stand-in's plain stand-in of Facebook's sign-in and graph (facebook/)
        com.facebook.FacebookSdk.setFacebookDomain("invalid");
        createProviders();
        Uri base = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.API_url_prefix_secure));
        routeFacebook("http://" + base.getHost() + ":" + base.getPort() + "/facebook");
        return new AppDriver(EventServer.start(base.getPort()));
    }

    /**
     * Once a JVM: https://*.invalid/PATH goes to the stand-in's PATH over http, through the platform's own
     * HttpURLConnection (Android's com.android.okhttp, which sends the SDK's GET requests set to chunked streaming,
     * where the JDK's fails them); any other https URL as ever.
     */
    private static void routeFacebook(String standIn) throws IOException {
        java.net.URL https = new java.net.URL("https://example.org/");
        java.net.URLStreamHandler platform;
        try {
            platform = (java.net.URLStreamHandler) Class.forName("com.android.okhttp.HttpHandler").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        try {
            java.net.URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new java.net.URLStreamHandler() {
                @Override
                protected java.net.URLConnection openConnection(java.net.URL u) throws IOException {
                    return u.getHost().endsWith(".invalid") ? new java.net.URL(null, standIn + u.getFile(), platform).openConnection()
                            : new java.net.URL(https, u.toExternalForm()).openConnection();
                }
            });
        } catch (Error set) {
            // set by this JVM's first start
        }
    }

    /** Creates the manifest's content providers, as the platform does at the app's start (Robolectric only on first use). */
    private static void createProviders() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        try {
            for (android.content.pm.ProviderInfo provider : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                context.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        server.stop();
        endProcess();
    }

    /**
     * Ends the app's process and starts it anew (Controller created again), as a phone does on a
     * new start; what the app stored stays. Launch again afterwards.
     */
    public void restartProcess() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        endProcess();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Robolectric runs the next test's app in this same JVM, where a phone would start a new
     * process: the process-wide state that the app's start builds once is dropped here.
     */
    private static void endProcess() {
        try {
            Field product = ProductBase.class.getDeclaredField("instance");
            product.setAccessible(true);
            product.set(null, null);
            // the session (its last sync time) and the game's actions kept in memory, one per event
            com.selbero.azimov.services.AttendeeApi.clearInstances();
            Field games = com.selbero.azimov.game.GameApi.class.getDeclaredField("instances");
            games.setAccessible(true);
            ((java.util.Map<?, ?>) games.get(null)).clear();
            // the Facebook interface, its trackers and the SDK's session (the next test's app is a new install)
            Field facebook = com.selbero.azimov.services.FacebookApi.class.getDeclaredField("instance");
            facebook.setAccessible(true);
            if (facebook.get(null) != null) {
                ((com.selbero.azimov.services.FacebookApi) facebook.get(null)).stopTracking();
                facebook.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Loader.firstActivityRouted = false;
    }

    /** Launches the launcher activity and runs until an activity of the given class shows. */
    public Activity launch(Class<? extends Activity> until) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Loader.class);
        stack.add(Robolectric.buildActivity(Loader.class, launcher).setup());
        return runUntil(until);
    }

    /**
     * Launches the launcher activity and runs until the screen shows the given text or an activity
     * of the given class shows, whichever comes first; gives the screen's text then.
     */
    public String launchUntilShown(String text, Class<? extends Activity> until) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Loader.class);
        stack.add(Robolectric.buildActivity(Loader.class, launcher).setup());
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            step();
            String shown = screenText();
            if (shown.contains(text) || until.isInstance(top())) {
                return shown;
            }
            sleep(25);
        }
        throw new AssertionError("neither \"" + text + "\" nor " + until.getSimpleName() + " within 60 s\n" + screenText());
    }

    /** Starts the launcher activity from a link (as a browser or another app would), and runs until the given activity shows. */
    public Activity launchLink(String url, Class<? extends Activity> until) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setClass(RuntimeEnvironment.getApplication(), Loader.class);
        startActivity(link);
        return runUntil(until);
    }

    /** Opens a route (e.g. /schedule) the way the app's own links do, and lets it settle. */
    public Activity open(String route) {
        ActionDispatcher.post(new Nav(Uri.parse(route)));
        settle(3000);
        return top();
    }

    /**
     * Opens the route again until its screen shows the text, as a user would while the app brings
     * the screen's data in the background (the login's user data sync); at most 45 s. Gives the screen's text.
     */
    public String openUntilShown(String route, String text) {
        String screen = "";
        long end = System.currentTimeMillis() + 45000;
        while (!screen.contains(text) && System.currentTimeMillis() < end) {
            open(route);
            screen = screenText();
        }
        return screen;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and the app's background work for up to the given time. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            sleep(25);
        }
    }

    private Activity runUntil(Class<? extends Activity> until) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            step();
            Activity top = top();
            if (top != null && until.isInstance(top) && !top.isFinishing()) {
                settle(2000);
                return top();
            }
            sleep(25);
        }
        String at = top() instanceof Loader ? " at step " + ((Loader) top()).step : "";
        throw new AssertionError("no " + until.getSimpleName() + " within 60 s; showing " + top() + at
                + "\n" + screenText());
    }

    /** The intents of the activities started for a result (the result goes back when they finish). */
    private final java.util.Set<Intent> forResult = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        // the activities the app started, in the order it started them, as the platform takes them
        // (Robolectric hands the latest first)
        List<Intent> started = new ArrayList<>();
        do {
            started.forEach(this::startActivity);
            started.clear();
            for (ShadowActivity.IntentForResult r; (r = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null; ) {
                if (r.requestCode >= 0) {
                    forResult.add(r.intent);
                }
            }
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
        } while (!started.isEmpty());
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                boolean result = forResult.remove(c.get().getIntent()) && i > 0;
                if (result) {
                    // as the platform does: the result goes to the activity that started it for one
                    shadowOf(stack.get(i - 1).get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                    (pausedOnly.remove(back) ? back : back.restart()).resume();
                }
                if (result) {
                    // what the result starts comes before what it finishes, as on the platform: the next step
                    break;
                }
            }
        }
        passGates();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (component == null) {
            System.out.println("(no app on this host handles " + intent + ")");
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            System.out.println("(start " + component.getShortClassName() + " " + intent.getDataString() + ")");
            int at = stack.size() - 1;
            while (at >= 0 && (stack.get(at).get().getClass() != cls || stack.get(at).get().isFinishing())) {
                at--;
            }
            int clearTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
            if (at >= 0 && ((intent.getFlags() & clearTop) == clearTop
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && at == stack.size() - 1)) {
                // as the platform does: the activities above the running one are finished, and it takes
                // the intent; with single top alone, the one on top of its class takes it
                boolean stopped = at < stack.size() - 1;
                while (stack.size() > at + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                (stopped ? stack.get(at).restart() : stack.get(at).pause()).newIntent(intent).resume();
                return;
            }
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1).pause();
            ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent);
            if (below != null && forResult.contains(intent)) {
                // as the platform does: one started for a result knows the activity waiting for it
                shadowOf(started.get()).setCallingActivity(below.get().getComponentName());
            }
            stack.add(started.setup());
            // as the platform does: one under a translucent activity stays visible, paused, not stopped
            if (below != null && translucent(top())) {
                pausedOnly.add(below);
            } else if (below != null) {
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app starts " + intent, e);
        }
    }

    private final java.util.Set<ActivityController<? extends Activity>> pausedOnly = new java.util.HashSet<>();

    private static boolean translucent(Activity activity) {
        android.content.res.TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return translucent;
    }

    private boolean termsHeld;

    /** From now on the terms screen is left for the test to read and answer. */
    public void holdTerms() {
        termsHeld = true;
    }

    private boolean introHeld;

    /** From now on the intro pages are left for the test to read and page through. */
    public void holdIntro() {
        introHeld = true;
    }

    private String facebookAccount;
    private String facebookPageDone;

    /** The Facebook account (its e-mail) the user signs in with on Facebook's sign-in page; login sets the app login's. */
    public void signInToFacebookAs(String email) {
        facebookAccount = email;
    }

    /**
     * Agrees to the terms, pages through the intro, types the app password that the event data gives, and signs in on
     * Facebook's sign-in page (the SDK's web dialog): the page's answer, a redirect to the dialog's redirect URI, goes
     * to its WebViewClient as the WebView hands on a redirect.
     */
    private void passGates() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            WebView web = shown.isShowing() ? findFirst(shown.getWindow().getDecorView(), WebView.class) : null;
            String page = web == null ? null : shadowOf(web).getLastLoadedUrl();
            if (page != null && page.contains(".invalid/") && page.contains("/dialog/oauth") && !page.equals(facebookPageDone)) {
                facebookPageDone = page;
                try {
                    java.net.HttpURLConnection signIn = (java.net.HttpURLConnection) new java.net.URL(page + "&email=" + Uri.encode(facebookAccount)).openConnection();
                    signIn.setInstanceFollowRedirects(false);
                    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signIn.getHeaderField("Location"));
                    signIn.disconnect();
                } catch (IOException e) {
                    throw new AssertionError("Facebook's sign-in page: " + e, e);
                }
            }
        }
        Activity top = top();
        if (top != null && !top.isFinishing() && !termsHeld) {
            View agree = top.findViewById(R.id.btn_agree);
            if (agree != null && agree.isShown()) {
                agree.performClick();
            }
        }
        if (top instanceof LoaderIntroActivity && !top.isFinishing() && !introHeld) {
            ViewPager pager = top.findViewById(R.id.pager);
            if (pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
                Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
                View view = page instanceof Fragment ? ((Fragment) page).getView() : null;
                View next = view == null ? null : view.findViewById(R.id.action_positive);
                if (next != null && next.isShown()) {
                    next.performClick();
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            EditText password = findFirst(dialog.getWindow().getDecorView(), EditText.class);
            String appPassword = Settings.getString("app_password", "");
            if (password != null && !appPassword.isEmpty()) {
                password.setText(appPassword);
                View ok = dialog.findViewById(android.R.id.button1);
                if (ok != null) {
                    ok.performClick();
                }
            }
        }
    }

    /**
     * Sets a setting of the open event database, as the event's organiser would in its settings
     * table, and drops the app's cached settings so the next read sees it.
     */
    public void setEventSetting(String key, String value) {
        com.selbero.azimov.data.DatabaseManager.getOpenDatabase().getDatabase().execSQL(
                "INSERT INTO settings (section, key, value, default_value) VALUES ('config', ?, ?, ?)",
                new Object[] {key, value, value});
        com.selbero.azimov.data.CacheSettings.getInstance().clear();
        Settings.clearCache();
    }

    /** The tokens {token, refresh} of the magic link the server last mailed to the e-mail (its inbox), or null. */
    public String[] magicLinkSentTo(String email) {
        return server.magicLinkSentTo(email);
    }

    /** Opens the drawer menu as a person would, and gives its text; the drawer is closed again. */
    public String menuText() {
        DrawerLayout drawer = top().findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        settle(500);
        StringBuilder out = new StringBuilder();
        collectText(top().findViewById(R.id.left_drawer), out);
        drawer.closeDrawer(GravityCompat.START, false);
        settle(200);
        return out.toString();
    }

    /** The text a person sees on the top activity, one line a view, in layout order. */
    public String screenText() {
        Activity top = top();
        if (top == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        CharSequence title = top.getTitle();
        out.append("[").append(top.getClass().getSimpleName()).append("] ").append(title).append('\n');
        collectText(top.getWindow().getDecorView(), out);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("[toast] ").append(toast).append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]\n");
            collectText(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        out.append(mediaText(view));
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    /**
     * What a web view, video view or picture shows, which has no text of its own: the page it
     * loaded (and the body it posted there), the video it plays, the size of the picture
     * (one larger than the 16-pixel placeholder art of res/drawable).
     */
    private static String mediaText(View view) {
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            ShadowWebView.LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
            String page = web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : data != null ? data.data : null;
            byte[] post = ((HostWebView) web).getPostData();
            return page == null ? "" : "[web] " + page + "\n" + (post == null ? "" : "[post] " + new String(post) + "\n");
        }
        if (view instanceof VideoView) {
            String video = shadowOf((VideoView) view).getVideoURIString();
            return video == null ? "" : "[video] " + video + "\n";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            return bitmap == null || (bitmap.getWidth() <= 16 && bitmap.getHeight() <= 16) ? ""
                    : "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n";
        }
        return "";
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the shown view whose text is the given text, as a person would: the click goes to it or
     * to the nearest view around it that takes clicks (a list row, a menu action); then settles.
     */
    public void tapText(String text) {
        View found = findShownText(top().getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" shown\n" + screenText());
        }
        View target = found;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        runFrames(1000);
        settle(2000);
    }

    /**
     * Runs the display's frames for the given time, as a phone's screen would: the clock moves on
     * and the window is drawn each frame, so animations (a drawer sliding open) run to their end.
     */
    public void runFrames(long millis) {
        View root = top().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * Taps the shown view with the given text as a person would: the nearest view around it that
     * listens for clicks, else the list row holding it; then lets the app settle.
     */
    public Activity tap(String text) {
        View target = findShownText(top().getWindow().getDecorView(), text);
        if (target == null) {
            throw new AssertionError("nothing shows \"" + text + "\"\n" + screenText());
        }
        click(target);
        settle(3000);
        return top();
    }

    /**
     * Taps the shown view with the given text as {@link #tap} does, then watches the screen as a
     * user would, run by run of the app, until it shows the text (a short message such as a
     * snackbar, gone again once the app's clock has run on); at most 20 s. Gives the screen's text.
     */
    public String tapUntilShown(String tap, String text) {
        View target = findShownText(top().getWindow().getDecorView(), tap);
        if (target == null) {
            throw new AssertionError("nothing shows \"" + tap + "\"\n" + screenText());
        }
        click(target);
        String screen = screenText();
        for (long end = System.currentTimeMillis() + 20000; !screen.contains(text) && System.currentTimeMillis() < end; screen = screenText()) {
            step();
            sleep(25);
        }
        return screen;
    }

    /**
     * Touches the shown view with the given text as a finger would: the touch goes to the nearest
     * view around it that is clickable (a view set not clickable lets it through to its parent,
     * even if it has a click listener); then lets the app settle.
     */
    public Activity touch(String text) {
        View target = findShownText(top().getWindow().getDecorView(), text);
        if (target == null) {
            throw new AssertionError("nothing shows \"" + text + "\"\n" + screenText());
        }
        touchClickable(target);
        settle(3000);
        return top();
    }

    /** Touches the target as a finger would: the touch goes to the nearest clickable view around it. */
    private static void touchClickable(View target) {
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /** Clicks the nearest view around the target that listens for clicks, else the list row holding it. */
    private static void click(View target) {
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
    }

    private static View findShownText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShownText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in on /login as a user would: types the email and password and presses the button. */
    public Activity login(String email, String password) {
        facebookAccount = email;
        Activity shown = open("/login");
        ((TextInputLayout) shown.findViewById(R.id.til_username)).getEditText().setText(email);
        ((TextInputLayout) shown.findViewById(R.id.til_password)).getEditText().setText(password);
        shown.findViewById(R.id.login).performClick();
        settle(4000);
        return top();
    }

    /**
     * Taps the shown view with the given text as {@link #tap} does, and gives the intent the tap
     * starts (an email, a share chooser) before the host looks for an app to take it; null if none.
     */
    public Intent tapForIntent(String text) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        View target = findShownText(top().getWindow().getDecorView(), text);
        if (target == null) {
            throw new AssertionError("nothing shows \"" + text + "\"\n" + screenText());
        }
        touchClickable(target);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Taps the view with the given text in the dialog on top (a row, a button), as a person would; then settles. */
    public void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View target = dialog == null || !dialog.isShowing() ? null : findShownText(dialog.getWindow().getDecorView(), text);
        if (target == null) {
            throw new AssertionError("no dialog shows \"" + text + "\"\n" + screenText());
        }
        click(target);
        settle(2000);
    }

    /** Touches the view with the given text in the dialog on top as {@link #touch} does (a radio button); then settles. */
    public void touchInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View target = dialog == null || !dialog.isShowing() ? null : findShownText(dialog.getWindow().getDecorView(), text);
        if (target == null) {
            throw new AssertionError("no dialog shows \"" + text + "\"\n" + screenText());
        }
        touchClickable(target);
        settle(2000);
    }

    /** The event server goes down: the app's next requests get no answer. */
    public void stopServer() {
        server.stop();
    }

    /** Writes a PNG of the top activity's window. */
    public void writePng(String path) throws IOException {
        View root = top().getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The map (the Maps stand-in, which keeps what the app adds) of the map view that shows, or null. */
    public GoogleMap shownMap() {
        return shownMap(top().getWindow().getDecorView());
    }

    private static GoogleMap shownMap(View view) {
        if (view instanceof MapView && view.isShown()) {
            GoogleMap[] map = new GoogleMap[1];
            ((MapView) view).getMapAsync(m -> map[0] = m);
            return map[0];
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GoogleMap found = shownMap(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The text of the page the pager shows now; its other pages lie beside it, off the screen. */
    public String shownPageText(int pagerId) {
        ViewGroup pager = top().findViewById(pagerId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                collectText(pager.getChildAt(i), out);
            }
        }
        return out.toString();
    }
}
