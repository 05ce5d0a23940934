/*
 * Syncs the user's roles in a fixed order. It clears the role store, and only if that reports true
 * does it write the role names to preferences, store each role and register each stored role's
 * name with the tag service. Nothing runs until the returned Flowable is subscribed.
 */
package com.pritelor.core.account;

import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.services.TagSyncService;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import org.json.JSONArray;

public class RoleSyncer {
    private final Preferences prefs;
    private final RoleStore roleStore;
    private final TagSyncService pushService;

    /**
     * Stores the names as a JSON array string: names admin and editor give ["admin","editor"], and
     * an empty list gives []. Returns the same list so the method can sit inside map.
     */
    private final List<Role> saveRolesToPrefs(List<Role> roles) {
        JSONArray roleNames = new JSONArray();

        for (Role role: roles) {
            roleNames.put(role.getRoleName());
        }

        prefs.putString("Sync_user_roles", roleNames.toString());

        return roles;
    }

    /**
     * Replaces all of the existing roles with the new ones.
     */

    public final Flowable<Role> syncRoles(long timeStamp, List<Role> roles) {
        // Preferences are written before the store insert runs. When deletion yields false, none
        // of these steps run and the stream completes with no roles.
        Flowable<Role> flowable = this.replaceRoles(roles).map(new Function<List<Role>, List<Role>>() {
            @Override
            public List<Role> apply(List<Role> rolesList) {
                return RoleSyncer.this.saveRolesToPrefs(rolesList);
            }
        }).flatMap(new Function<List<Role>, Flowable<Role>>() {
            @Override
            public Flowable<Role> apply(List<Role> rolesList) {
                return RoleSyncer.this.roleStore.replaceRoles(rolesList);
            }
        }).doOnNext(new Consumer<Role>() {
            @Override
            public void accept(Role role) {
                RoleSyncer.this.pushService.addRole(role.getRoleName());
            }
        });
        return flowable;
    }

    private final Flowable<List<Role>> replaceRoles(List<Role> roles) {
        // A false deletion result is filtered out, so the Maybe is empty and toFlowable completes
        // without items; a true result becomes the given list.
        return this.roleStore.deleteAllRoles().filter(RoleSuccessFilter.INSTANCE).map(new RoleListMapper(roles)).toFlowable();
    }

    public RoleSyncer(Preferences prefs, RoleStore roleStore, TagSyncService pushService) {
        this.prefs = prefs;
        this.roleStore = roleStore;
        this.pushService = pushService;
    }
}
