package com.pritelor.push.urbanairship;

import androidx.e.a.d_2;

import com.pritelor.push.messages.BasePushScreen;

/**
 * Screen entry that hosts PushMessageFragment.
 */
public final class PushMessageScreen extends BasePushScreen {
    @Override
    public d_2 getFragment() {
        return (d_2) createFragment();
    }

    public PushMessageFragment createFragment(){
        return new PushMessageFragment();
    }
}
