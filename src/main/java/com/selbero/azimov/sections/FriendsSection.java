/*
 * Shows up to three avatars of friends linked to an event, with a pluralized count and a tap that
 * opens the friends screen for the item. Only when the tracking handler is active and the item is
 * of type "event" does createView start the favourite-friends loader; it also registers a sync
 * callback that restarts the loader on the main thread whenever a result arrives. Each finished
 * load redraws the avatars, sets hasFriends and updates the row's visibility. hasFriends is kept
 * across state saves under "state_should_show".
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.core.app.ProductBase;
import com.pritelor.core.module.Friend;
import com.pritelor.core.util.ResourceUtil;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.callbacks.SyncResultCallback;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovTextView;
import androidx.loader.content.Loader;

public class FriendsSection extends DetailsSection
        implements LifecycleListener {

    /**
     * True after a load returned at least one row; restored from saved state, so visibility holds
     * before the next load finishes.
     */
    private boolean hasFriends = false;

    public FriendsSection(Cursor cursor, DetailsCallbacks callbacks,
            DataObject dataObject) {
        super(cursor, callbacks, dataObject);
    }

    @Override
    public void onSectionDestroy() {

    }

    @Override
    protected View createView(ViewGroup parent) {
        view = LayoutInflater.from(getContext())
                .inflate(R.layout.details_friends, parent,
                        false);
        // The sync callback and the first load both depend on shouldShow, so a hidden row never
        // queries friends.
        if (shouldShow()) {
            ProductBase.getInstance().createTrackingHandler()
                    .register(new SyncResultCallback() {
                @Override
                public void onResult(Boolean success, String reason) {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result can arrive after the context or view is gone, in which case
                            // the loader is not restarted.
                            if (getContext() != null && view != null) {
                                initLoader();
                            }
                        }
                    });
                }
            });

            initLoader();
        }

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Favourite friends for this item, selected by its serial.
        return FriendsDatabase.getInstance()
                .getFavoriteFriendsLoader(getContext(), item.getSerial());
    }

    @Override
    public DetailsRow.VisibilityState getVisibility() {
        // Hidden unless shouldShow passes and the last load found at least one friend.
        if (!shouldShow() || !hasFriends) {
            return DetailsRow.VisibilityState.HIDDEN;
        } else {
            return DetailsRow.VisibilityState.VISIBLE;
        }
    }

    @Override
    public void onCreate(Bundle state) {
        // nothing to do
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hasFriends = savedInstanceState.getBoolean("state_should_show", false);
        }
    }

    @Override
    public void onSaveState(Bundle state) {
        state.putBoolean("state_should_show", hasFriends);
    }

    @Override
    public void onShow() {
        // nothing to do
    }

    @Override
    public void onHide() {
        // nothing to do
    }

    @Override
    public void onStart() {
        // nothing to do
    }

    @Override
    public void onStop() {
        // nothing to do
    }

    @Override
    public void onRefresh() {
        // nothing to do
    }

    @Override
    public boolean canCollapse() {
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The avatars are drawn before hasFriends changes; then visibility and listeners are
        // updated.
        showFriends(data);
        hasFriends = data.getCount() > 0;
        updateVisibility();
        notifyChanged();
    }

    public boolean shouldShow() {
        if (!ProductBase.getInstance().createTrackingHandler().isActive()) {
            return false;
        }

        if(!item.isType("event")) {
            return false;
        }

        return true;
    }

    /**
     * Rewinds the cursor to before its first row, because it may have been read already, then adds
     * at most three avatars, each built from the first four columns as a Friend. Example: five
     * rows give three avatars, an ellipsis and a plural title for 5. The plural resource is looked
     * up by name through ResourceUtil.
     */
    private void showFriends(Cursor data) {
        int count = data.getCount();
        // process up to three rows
        LinearLayout avatarsLayout = (LinearLayout) view
                .findViewById(R.id.friends_avatars);
        // Cleared first so a reload does not add avatars to the previous set.
        avatarsLayout.removeAllViews();

        int index = 0;
        data.moveToPosition(-1);
        while (data.moveToNext() && index < 3) {
            // add an avatar
            View avatarView = LayoutInflater.from(context)
                    .inflate(R.layout.friend_avatar, null);
            final ImageView imageView = (ImageView) avatarView
                    .findViewById(R.id.friend_avatar);
            avatarsLayout.addView(avatarView);

            Friend friend = new Friend(data.getString(0),
                    data.getString(1),
                    data.getString(2),
                    data.getString(3));

            // create the image
            ImageUtils.ImageLoader.load(imageView, friend.picUrl)
                    .placeholder(ViewUtils.getPlaceholder(context, ViewUtils.PlaceholderType.ATTENDEE))
                    .start();

            // at most 3
            index++;
        }

        // set ellipsis
        if (count > 3) {
            AzimovTextView ellipsis = new AzimovTextView(getContext());
            ellipsis.setText("...");
            avatarsLayout.addView(ellipsis);
        }

        TextView title = view.findViewById(R.id.title);
        // count is passed twice: once to choose the plural form and once as the format argument.
        title.setText(Controller.getContext().getResources()
                .getQuantityString(
                        ResourceUtil.getIntSetting("plurals",
                                "friends_title"), count, count));

        // Replaced on every load; the item's serial travels to the "/friends" screen as text.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch section
                Nav nav = new Nav("/friends");
                nav.setSerial(item.getSerial() + "");
                ActionDispatcher.post(nav);
            }
        });
    }


}
