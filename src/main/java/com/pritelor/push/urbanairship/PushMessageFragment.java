/*
 * Shows one rich push inbox message in a web view, switching to an empty view when the message
 * can't be found or fails to load. onCreateView must run first, because it builds both views that
 * the lookup and error paths use. onActivityCreated then takes the message id from the navigation
 * serial and tries the local inbox; on a miss it fetches the inbox and retries through
 * handleLookup. A found message is announced on the event bus, loaded and marked read, and the
 * read flag saved beforehand lets showEmptyState restore unread status. The web client answers
 * credential requests only for the inbox host and turns app-scheme and tag-scheme links into
 * navigation and tag updates.
 */
package com.pritelor.push.urbanairship;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.pritelor.bus.EventBus;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.Logger;
import com.pritelor.push.PushComponents;
import com.pritelor.push.event.RichPushTappedEvent;
import com.pritelor.push.strings.RichPushStringProvider;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.richpush.RichPushUser;
import com.urbanairship.widget.UAWebView;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.TagSyncService;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.List;
import java.util.Set;

public class PushMessageFragment extends BaseFragment {

    /** The config. */
    private RichPushStringProvider config;

    /**
     * The rich push message id.
     */
    private String messageId;

    /** Rich push message. */
    private RichPushMessage message;

    /**
     * Track if the message has been read or not.
     */
    private Boolean read;

    private Set<String> tags;

    protected UAWebView webView;

    protected EmptyView emptyView;

    {
        // Both lookups run at construction, before any lifecycle callback; the tags set fetched
        // here is the one the tag links below edit in place.
        config = ProductBase.getInstance().getComponent(PushComponents.class).getStrings();
        tags = ProductBase.getInstance().getComponent(TagSyncService.class).getTags();
    }

    private void handleLookup(boolean loaded) {
        // A failed fetch (loaded false) skips the lookup and goes straight to the empty state.
        boolean handled = loaded && loadMessage(messageId);

        if (!handled) {
            Logger.logDebug("UrbanAirshipPushMessageFragment",
                    "Message with id " + messageId + " could not be found.");
            showEmptyState();
        }
    }

    /**
     * Loads the message by ID.
     *
     * @param messageId The message ID.
     */
    private boolean loadMessage(String messageId) {
        // The field is overwritten even on a miss, so a null here leaves showEmptyState nothing to
        // mark unread.
        message = UAirship.shared().getInbox().getMessage(messageId);

        if (message != null) {
            // The event carries the read flag from before markRead below, so it reports whether
            // the message had been read before this open.
            ProductBase.getInstance().getComponent(EventBus.class).getBus()
                    .post(new RichPushTappedEvent(message.getMessageId(),
                                    message.isRead(),
                                    message.getSentDate()),
                            event -> event);

            // Saved before markRead so showEmptyState can undo the read mark if loading fails; it
            // is set whenever message is non-null, so the unboxing there succeeds.
            read = message.isRead();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(message.getTitle());
            }

            // Replaces the client built in onCreateView with a fresh one before loading.
            webView.setWebViewClient(createWebViewClient());
            webView.loadRichPushMessage(message);
            message.markRead();

            return true;
        }

        return false;
    }

    private void showEmptyState() {
        webView.setVisibility(View.GONE);
        emptyView.setState(-1);
        emptyView.setVisibility(View.VISIBLE);

        // Only a message that was unread when opened is put back to unread, so a failed view
        // doesn't count as read.
        if (message != null && !read) {
            message.markUnread();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        webView = new UAWebView(container.getContext());
        webView.setWebViewClient(createWebViewClient());

        ViewGroup.LayoutParams layoutParameters = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParameters);

        emptyView = new EmptyView(container.getContext());
        EmptyView.Builder.of(emptyView)
                .setTitle(config.getEmptyTitle())
                .setSubtitle(config.getDetailErrorSubtitle())
                .setState(-1)
                .build();
        emptyView.setVisibility(View.GONE);

        // Both views share one FrameLayout, and visibility decides which one is seen.
        FrameLayout frameLayout = new FrameLayout(container.getContext());
        frameLayout.addView(webView);
        frameLayout.addView(emptyView);

        return frameLayout;
    }

    protected WebViewClient createWebViewClient() {
        return new com.urbanairship.widget.UAWebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failures from a host starting with the inbox API host name switch to the
                // empty state; errors from other resources in the message are ignored.
                if (request.getUrl().getHost() != null && request.getUrl().getHost().startsWith("device-api.urbanairship.com")) {
                    Logger.logDebug("UrbanAirshipPushMessageFragment", "Error when loading message id " + messageId + " in WebView");
                    showEmptyState();
                }
            }

            @Override
            @SuppressLint("MissingSuperCall")
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Answer the inbox host with the inbox user's credentials
                if (!"device-api.urbanairship.com".equalsIgnoreCase(host)) {
                    // Any other host gets no credentials, so the inbox user's id and password go
                    // only to that exact host, compared case-insensitively.
                    handler.cancel();
                    return;
                }
                RichPushUser credentials = UAirship.shared().getInbox().getUser();
                handler.proceed(credentials.getId(), credentials.getPassword());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Returning true stops the web view from loading the URL itself.
                if (getAppContext().getString(R.string.app_url_scheme).equals(scheme)) {
                    // Route app scheme links through the ActionDispatcher
                    ActionDispatcher.post(new Nav(uri));
                    return true;
                }

                if ("tagsetter".equals(scheme)) {
                    List<String> params = uri.getPathSegments();
                    tags.addAll(params);
                    UAirship.shared().getPushManager().setTags(tags);
                    return true;
                } else if ("tagremover".equals(scheme)) {
                    List<String> params = uri.getPathSegments();
                    // Same parsing as tagsetter, but the segments are removed before the full set
                    // is sent.
                    tags.removeAll(params);
                    UAirship.shared().getPushManager().setTags(tags);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Drops every item already in the menu, so this screen shows no options.
            menu.clear();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a running Airship the inbox is unreachable; the empty view is shown, but the
        // lookup below still runs.
        if (!UAirship.isTakingOff() && !UAirship.isFlying()) {
            Logger.logDebug("UrbanAirshipPushMessageFragment", "Urban Airship is not taking off and not flying. Can't access inbox.");
            showEmptyState();
        }

        if (getNavigation() != null) {
            messageId = getNavigation().getSerial();

            boolean handled = loadMessage(messageId);
            if (!handled) {
                PushMessageFragment fragment = this;
                // The callback gets whether the fetch succeeded and passes that to handleLookup.
                UAirship.shared().getInbox().fetchMessages(loaded -> {
                    fragment.handleLookup(loaded);
                });
            }
        } else {
            Logger.logDebug("UrbanAirshipPushMessageFragment", "Nav is null.");
            showEmptyState();
        }
    }
}
