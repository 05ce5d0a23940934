/*
 * LinkedIn variant of the friend schedule sync. Every action goes through the static LinkedIn
 * helper with a callback, and there is no login retry here. Step 1 fetches the email and id and
 * then authorizes. Step 4 stores the fetched friends and passes their ids to syncFriends.
 */
package com.pritelor.core.sharing;

import android.app.Activity;
import android.content.Context;

import com.pritelor.core.module.Friend;
import com.pritelor.core.util.Logger;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.callback.FriendsCallback;
import com.selbero.azimov.callbacks.SyncResultCallback;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.LinkedIn;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.util.List;

/**
 * LinkedIn implementation for our social actions
 *
 */
public class LinkedInSocial extends FriendScheduleSync {

    @Override
    public String getName() {
        return SocialNetwork.LINKEDIN.toString();
    }

    @Override
    public void bind(Activity activity) {
        // Opens the in-app invite screen by posting a navigation action to "/friends_invite"; no
        // LinkedIn call is made.
        ActionDispatcher.post(new Nav("/friends_invite"));
    }

    @Override
    public void bindListener(Activity activity, Friend friend) {
        // The name is captured before the asynchronous invite so that the toast can use it.
        final String name = friend.name;

        LinkedIn.inviteFriend(activity, friend, new FinishCallback() {
            @Override
            public void onFinish(Boolean success) {
                // Null means there is no outcome to show, so no toast appears. True and false pick
                // the success or failure text, each formatted with the friend's name.
                if (success != null) {
                    Context context = Controller.getContext();

                    (success ? MessageFactory.createToast().setText(context.getString(R.string.share_my_sched_invite_success, name)) : MessageFactory.createToast().setText(context.getString(R.string.share_my_sched_invite_fail, name))).show();
                }
            }
        });
    }

    @Override
    public void bindRequest(Activity activity, final FinishCallback callback) {
        // Hands the callback to LinkedIn unchanged, so the caller hears the share result directly.
        LinkedIn.shareSchedule(activity, callback);
    }

    @Override
    public void onSyncResult(Boolean result, SyncResultCallback callback) {
        // Passes the result through with no message.
        callback.onResult(result, null);
    }

    @Override
    protected void fetchFriendsSchedule(final SyncResultCallback callback) {
        LinkedIn.getFriends(new FriendsCallback() {
            @Override
            public void onError(String error) {
                Logger.logWarning(this, "Step4: get friends => nok");

                if (callback != null) {
                    // The error text is dropped: the caller gets false with a null message.
                    callback.onResult(false, null);
                }
            }

            @Override
            public void onSuccess(List<Friend> friends) {
                Logger.logWarning(this, "Step4: get friends => ok");

                // Local friends are replaced before the ids are synced. The id array keeps list
                // order and is empty for an empty list.
                FriendsDatabase.getInstance().replaceFriends(friends);

                String[] userIds = new String[friends.size()];

                int index = 0;
                for (Friend friend: friends) {
                    userIds[index++] = friend.id;
                }

                syncFriends(userIds, callback);
            }
        });
    }

    @Override
    protected void requestSocialNetworkId(final SyncResultCallback callback) {
        LinkedIn.syncEmailAndId(new FinishCallback() {
            @Override
            public void onFinish(Boolean success) {
                // Only a true result goes on to authorize; false or null is forwarded unchanged
                // with no message.
                if (success != null && success) {
                    Logger.logWarning(this, "Step1: get social network id and email => ok");

                    authorize(callback);
                } else {
                    Logger.logWarning(this, "Step1: get social network id and email => nok");

                    if (callback != null) {
                        callback.onResult(success, null);
                    }
                }
            }
        });
    }

    @Override
    protected String getErrorMessage() {
        // Formats the shared access-error string with this network's display name.
        return Controller.getApplication().getString(R.string.Error_access_x_account, "Linkedin");
    }
}
