/*
 * Base for the home-screen pages. onCreate loads the shared preferences store and a swipe
 * threshold from a string resource. Each time a page becomes visible to the user, the base class
 * reports the page title to tracking and advances a stored swipe counter that wraps at that
 * threshold. Subclasses must fill in title themselves.
 */
package com.elnobex.ui.home.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.core.tracking.TrackingSingleton;
import com.mobilesrepublic.qnet.R;

public abstract class BaseHomeFragment extends Fragment {

    private PreferencesDatastore preferences;
    private int interstitialCounter;
    protected String title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = ElnobexApplication.get(getContext().getApplicationContext()).mPreferences;
        // The resource must parse as an integer, or NumberFormatException is thrown here.
        interstitialCounter = Integer.valueOf(getContext().getApplicationContext().getResources().getString(R.string.cfg_adv_interstitial_counter));

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // preferences stays null until onCreate has run, so a visibility change before then is
        // ignored. With track logging off, the counter does not move either.
        if (isVisibleToUser && preferences != null && preferences.enableTrackLog().get(true)) {

            TrackingSingleton.get(getActivity()).trackFeed(title);

            Integer counter = preferences.homeSwipes().get(0);
            synchronized (counter) {
                // The stored counter cycles from 0 up to the threshold minus one and then back to
                // 0; with a threshold of 5 it goes 0,1,2,3,4,0.
                if(counter == interstitialCounter - 1) {
                    preferences.homeSwipes().put(0);
                } else {
                    preferences.homeSwipes().put(counter + 1);
                }
            }
        }
    }

}
