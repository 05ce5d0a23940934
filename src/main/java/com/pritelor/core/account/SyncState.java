/*
 * Holds one snapshot of a user's sync data: the user id, an optional profile, the role list and
 * the auth tokens. Tokens are indexed by provider id, so getAccounts hands out a fresh set built
 * from that index.
 */
package com.pritelor.core.account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncState {

    private List<Role> items = new ArrayList<>();
    /**
     * Keyed by getProviderId(). Two tokens with the same provider id keep only the later one.
     */
    private Map<String, AuthToken> accountsByKey = new HashMap<>();
    private com.annimon.stream.Optional<UserProfile> profile;
    private long userId;

    public SyncState(long userId, UserProfile profile,
                     List<Role> items, Collection<AuthToken> accounts) {
        this.userId = userId;
        // A null profile becomes an empty Optional, so callers never receive a null Optional.
        this.profile = com.annimon.stream.Optional.ofNullable(profile);
        // The caller's list is stored as given and is not copied.
        this.items = items;
        for (AuthToken account : accounts) {
            accountsByKey.put(account.getProviderId(), account);
        }
    }

    public long getUserId() {
        return userId;
    }

    public com.annimon.stream.Optional<UserProfile> getProfile() {
        return profile;
    }

    public List<Role> getItems() {
        return items;
    }

    public Set<AuthToken> getAccounts() {
        // Each call builds a new HashSet, so callers can add to or remove from the result without
        // changing this snapshot.
        return new HashSet<>(accountsByKey.values());
    }

}
