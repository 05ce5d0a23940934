package com.selbero.azimov.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.menu.BannerController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Banners: BannerController shows the sample event's advertising_banners row linked to the session
 * categories (/event_category), its picture (80x60) served by the event server.
 */
@RunWith(RobolectricTestRunner.class)
public class BannersTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theCategoriesShowTheirBanner() {
        app.launch(DualPanelActivity.class);
        app.open("/event_category");
        // the rotation shows the first banner at once, or at its next turn (info_banner_ad_duration_secs)
        for (int i = 0; i < 15 && !app.screenText().contains("[image 80x60]"); i++) {
            app.settle(1000);
        }
        String shown = app.screenText();
        assertTrue(shown, shown.contains("[image 80x60]"));
    }

    /** A screen's hide() holds the page's banner rotation and show() lets it go on. */
    @Test
    public void hiddenBannersStopRotatingAndShownOnesRotateAgain() {
        app.launch(DualPanelActivity.class);
        // a banner every second, so each turn shows a new picture
        app.setEventSetting("info_banner_ad_duration_secs", "1");
        app.setEventSetting("CONFIG_whatson_banner_animation_sec", "0");
        app.open("/event_category");
        BannerController banners = BannerController.create("event_category");
        banners.start();
        for (int i = 0; i < 15 && shownPicture(banners) == null; i++) {
            app.settle(1000);
        }
        assertNotNull(shownPicture(banners));

        banners.hide();
        app.settle(1500);
        Drawable hidden = shownPicture(banners);
        app.settle(3000);
        assertSame("a hidden banner kept rotating", hidden, shownPicture(banners));

        banners.show();
        app.settle(3000);
        assertNotSame("a shown banner stayed still", hidden, shownPicture(banners));
    }

    private static Drawable shownPicture(BannerController banners) {
        ImageSwitcher switcher = banners.getSwitcher();
        return switcher.getCurrentView() == null ? null : ((ImageView) switcher.getCurrentView()).getDrawable();
    }
}
