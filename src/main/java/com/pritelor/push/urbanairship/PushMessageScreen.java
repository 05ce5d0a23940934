/*
 * Screen entry that supplies a new PushMessageFragment each time getFragment is called.
 */
package com.pritelor.push.urbanairship;

import androidx.fragment.app.Fragment;

import com.pritelor.push.messages.BasePushScreen;

public final class PushMessageScreen extends BasePushScreen {
    @Override
    public Fragment getFragment() {
        return (Fragment) createFragment();
    }

    public PushMessageFragment createFragment(){
        return new PushMessageFragment();
    }
}
