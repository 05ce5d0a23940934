/*
 * Scans the accounts of the current sync state and returns the first one that is a ServerToken. It
 * keeps no state, so each call reads the user manager again.
 */
package com.pritelor.library.feature.surveys.auth;

import com.pritelor.core.account.AuthToken;
import com.pritelor.core.account.ServerToken;
import com.pritelor.core.account.SyncState;
import com.pritelor.core.account.UserSyncManager;

/**
 * Finds the token our own server issued to the current user, among the accounts of the user's
 * sync state.
 */
public final class ServerTokenProvider {
    private ServerTokenProvider() {
    }

    /**
     * The current user's server token, or null when the user has none.
     */
    public static ServerToken current(UserSyncManager userManager) {
        SyncState state = userManager.currentState();
        // A missing state or account list is treated like having no server token.
        if (state == null || state.getAccounts() == null) {
            return null;
        }
        // Accounts are checked in list order, so if several are ServerTokens the first one wins.
        for (AuthToken account : state.getAccounts()) {
            if (account instanceof ServerToken) {
                return (ServerToken) account;
            }
        }
        return null;
    }
}
