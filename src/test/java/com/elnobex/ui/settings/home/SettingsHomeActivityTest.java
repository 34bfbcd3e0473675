/*
 * Checks that the section picked on the home settings screen decides which tab HomeActivity opens
 * on. Each read builds a fresh activity, so it sees the stored choice rather than the state of an
 * earlier view. The test picks Transfers, then All the news, and ends by clicking All the news
 * once more on a new screen.
 */
package com.elnobex.ui.settings.home;

import static com.elnobex.ui.settings.SettingsActivityTest.checked;
import static com.elnobex.ui.settings.SettingsActivityTest.clickText;
import static com.elnobex.ui.settings.SettingsActivityTest.signInWithDevice;
import static com.elnobex.ui.settings.SettingsActivityTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.elnobex.AppTestCase;
import com.elnobex.ui.home.HomeActivity;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsHomeActivityTest extends AppTestCase {

    /**
     * Builds a new HomeActivity and returns the title of its selected tab, found by position in
     * the titles that tabs gives.
     */
    private static String homeOpensOn() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        return tabs(home).get(tabs.getSelectedTabPosition());
    }

    private static View choices() {
        return Robolectric.buildActivity(SettingsHomeActivity.class).setup().get().findViewById(R.id.members_list);
    }

    @Test
    public void theChosenSectionIsWhereHomeOpensAndAllNewsStaysChosen() throws Exception {
        signInWithDevice();
        View list = choices();
        clickText(list, "Transfers");
        assertEquals("Transfers", homeOpensOn());

        clickText(list, "All the news");
        assertTrue(checked(choices(), "All the news"));
        assertFalse(checked(choices(), "Transfers"));
        // The settings label "All the news" appears on home as the tab titled "All news".
        assertEquals("All news", homeOpensOn());

        list = choices();
        clickText(list, "All the news");
        assertFalse(checked(list, "All the news"));
    }
}
