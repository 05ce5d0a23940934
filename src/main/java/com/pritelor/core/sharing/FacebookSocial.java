/*
 * Facebook variant of the friend schedule sync. Each user action first tries the Facebook call. If
 * that throws FacebookException, it logs in and retries once, and logs a warning if the retry
 * throws too. Registration first obtains the social network id, logging in when needed, and then
 * authorizes. Fetching friends stores them locally and passes their ids to syncFriends. Results
 * reach the caller's SyncResultCallback as a Boolean plus an optional message.
 */
package com.pritelor.core.sharing;

import android.app.Activity;
import android.text.TextUtils;

import com.pritelor.core.module.Friend;
import com.pritelor.core.util.Logger;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.callback.FriendsCallback;
import com.selbero.azimov.callbacks.SyncResultCallback;
import com.facebook.FacebookException;
import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.storage.FriendsDatabase;

import java.util.List;

/**
 * Facebook implementation for our social actions
 *
 */
public class FacebookSocial extends FriendScheduleSync {

    @Override
    public String getName() {
        return SocialNetwork.FACEBOOK.toString();
    }

    @Override
    public void bind(final Activity activity) {
        try {
            // Sends a general invite with no specific friend; the activity is used only for the
            // login on the retry path.
            FacebookApi.getInstance().sendInvite(null);
        } catch (FacebookException e) {
            FacebookApi.getInstance().login(activity, new FinishCallback() {
                @Override
                public void onFinish(Boolean success) {
                    // A null or false login result is treated as failure: nothing is retried and
                    // nothing is reported.
                    if (success != null && success) {
                        try {
                            FacebookApi.getInstance().sendInvite(null);
                        } catch (FacebookException e1) {
                            Logger.logWarning(this, "Facebook login required");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void bindListener(Activity activity, final Friend friend) {
        try {
            // Same login-and-retry flow as bind, but the invite names the given friend.
            FacebookApi.getInstance().sendInvite(friend);
        } catch (FacebookException e) {
            FacebookApi.getInstance().login(activity, new FinishCallback() {
                @Override
                public void onFinish(Boolean success) {
                    if (success != null && success) {
                        try {
                            FacebookApi.getInstance().sendInvite(friend);
                        } catch (FacebookException e1) {
                            Logger.logWarning(this, "Facebook login required");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void bindRequest(Activity activity, final FinishCallback callback) {
        try {
            // The callback is called only on the login path. It gets false when the retried share
            // throws, or the login result when login does not succeed. A share that succeeds,
            // either at once or after login, does not call it.
            FacebookApi.getInstance().shareEvent();
        } catch (FacebookException e) {
            FacebookApi.getInstance().login(activity, new FinishCallback() {
                @Override
                public void onFinish(Boolean success) {
                    if (success != null && success) {
                        try {
                            FacebookApi.getInstance().shareEvent();
                        } catch (FacebookException e1) {
                            Logger.logWarning(this, "Facebook login required");

                            callback.onFinish(false);
                        }
                    } else {
                        // Here success is false or null and is passed on unchanged.
                        callback.onFinish(success);
                    }
                }
            });
        }
    }

    @Override
    public void register(final SyncResultCallback callback) {
        // TextUtils.isEmpty treats null and "" alike, so either one starts step 1.
        if (TextUtils.isEmpty(getSocialNetworkId())) {
            Logger.logWarning(this, "Step1: get social network id and email => empty...");

            if (FacebookApi.getInstance().isLoggedIn()) {
                requestSocialNetworkId(callback);
            } else {
                // Login runs without an activity here. True goes on to fetch the id, false reports
                // the localized network error, and null reports false with no message.
                FacebookApi.getInstance().login(null, new FinishCallback() {
                    @Override
                    public void onFinish(Boolean success) {
                        if (success != null) {
                            if (success) {
                                requestSocialNetworkId(callback);
                            } else {
                                callback.onResult(false, Controller.getContext().getString(R.string.facebook_login_network_error));
                            }
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                });
            }
        } else {
            Logger.logWarning(this, "Step1: get social network id and email => ok");

            // With an id already known, step 1 is skipped and authorization starts directly.
            authorize(callback);
        }
    }

    @Override
    public void onSyncResult(Boolean result, SyncResultCallback callback) {
        // Passes the sync result through with no message; a null result stays null.
        callback.onResult(result, null);
    }

    @Override
    protected void fetchFriendsSchedule(final SyncResultCallback callback) {
        FriendsCallback friendsCallback = new FriendsCallback() {
            @Override
            public void onError(String error) {
                Logger.logWarning(this, "Step4: get friends => nok");

                if (callback != null) {
                    // The provider's error text is forwarded as the message.
                    callback.onResult(false, error);
                }
            }

            @Override
            public void onSuccess(List<Friend> friends) {
                Logger.logWarning(this, "Step4: get friends => ok");

                // Stored friends are replaced with this list before syncFriends is called.
                FriendsDatabase.getInstance().replaceFriends(friends);

                // Ids keep the list order: three friends give a three-element array, and an empty
                // list gives an empty array.
                String[] userIds = new String[friends.size()];

                int index = 0;
                for (Friend friend: friends) {
                    userIds[index++] = friend.id;
                }

                syncFriends(userIds, callback);
            }
        };

        try {
            FacebookApi.getInstance().fetchFriends(friendsCallback);
        } catch (FacebookException e) {
            Logger.logWarning(this, "Facebook login required", e);
        }
    }

    @Override
    protected void requestSocialNetworkId(final SyncResultCallback callback) {
        // Only a true result goes on to authorize. A false or null profile sync result is
        // forwarded to the callback with no message.
        FinishCallback finishCallback = new FinishCallback() {
            @Override
            public void onFinish(Boolean success) {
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
        };

        try {
            FacebookApi.getInstance().syncProfile(finishCallback);
        } catch (FacebookException e) {
            Logger.logWarning(this, "Facebook login required", e);

            // Reuses the callback's failure branch, so a thrown FacebookException reaches the
            // caller the same way as a failed profile sync.
            finishCallback.onFinish(false);
        }
    }

    @Override
    protected String getErrorMessage() {
        // Formats the shared access-error string with the network's display name.
        return Controller.getApplication().getString(R.string.Error_access_x_account, "Facebook");
    }
}
