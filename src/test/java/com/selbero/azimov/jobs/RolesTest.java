package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Roles (/roles): the exhibitor's roles are listed, and the menu follows them (navigation_roles:
 * lead scanning is for exhibitors only).
 */
@RunWith(RobolectricTestRunner.class)
public class RolesTest {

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
    public void theExhibitorSeesItsRoleAndTheLeadsMenu() {
        app.launch(DualPanelActivity.class);
        String guestMenu = menuAllText();
        assertFalse(guestMenu, guestMenu.contains("Lead scanner"));

        LoginTest.login(app, "booth@example.org", "demo2026");
        app.open("/roles");
        String roles = app.screenText();
        assertTrue(roles, roles.contains("exhibitor"));
        String menu = menuAllText();
        assertTrue(menu, menu.contains("Lead scanner"));
    }

    /** The text of the whole drawer menu, scrolled through as a person would. */
    private String menuAllText() {
        ViewGroup drawer = app.top().findViewById(R.id.left_drawer);
        RecyclerView list = (RecyclerView) find(drawer);
        StringBuilder all = new StringBuilder();
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos += 6) {
            list.scrollToPosition(pos);
            app.settle(100);
            all.append(app.menuText());
        }
        return all.toString();
    }

    private static View find(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
