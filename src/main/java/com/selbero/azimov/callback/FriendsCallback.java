/*
 * Friend loading ends either with a list of friends or with an error text.
 */
package com.selbero.azimov.callback;

import com.pritelor.core.module.Friend;

import java.util.List;

/**
 * Callback for loading the user's friends from a social network.
 */
public interface FriendsCallback {
    void onSuccess(List<Friend> friends);

    /** @param error the error text, or null when there is none */
    void onError(String error);
}
