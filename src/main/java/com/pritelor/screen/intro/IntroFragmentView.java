package com.pritelor.screen.intro;

import com.pritelor.core.mvp.MvpView;

/**
 * One intro page.
 */
interface IntroFragmentView extends MvpView {

    /**
     * Puts the logged-in user's name into the title.
     */
    void fillUserName();

    /**
     * Asks the user for permissions; the answer comes back to the page.
     */
    void requestPermissions(String[] permissions, int requestCode);
}
