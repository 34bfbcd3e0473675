/*
 * Runs the onboarding pager, either on first launch (with back, next and enter buttons) or opened
 * again from settings (with a toolbar). onCreate reads five parallel resource arrays, one entry
 * per page, checks that their lengths match and hands them to the inner adapter. initPager then
 * adds one bullet view per page and hooks page changes to updateControls, which shows the buttons
 * that fit the current position and marks the matching bullet. onResume can finish this screen or
 * open the home screen, depending on the saved authentication and tutorial-shown preferences.
 */
package com.elnobex.ui.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.home.HomeActivity;
import com.mobilesrepublic.qnet.R;

/**
 * Shows the tutorial pages, either on first launch or from the settings.
 */
public class TutorialActivity extends BaseActivity {

    @SuppressWarnings("unused")
    public static String TAG = TutorialActivity.class.getSimpleName();

    /**
     * Intent key that carries the mode chosen by start and read back in onCreate; it defaults to
     * false when the extra is missing.
     */
    private static final String EXTRA_FIRST_LAUNCH = "EXTRA_FIRST_LAUNCH";

    private ViewPager pager;

    private View backButton, nextButton, enterButton;

    private LinearLayout bulletsLayout;

    private PagerAdapter pagerAdapter;

    /**
     * Chooses the layout, whether the navigation buttons are managed in code, what back does, and
     * whether login boxes may appear on the pages.
     */
    private boolean firstLaunch;

    /**
     * Start the activity.
     *
     * @param context the context.
     */
    public static void start(final Context context, final boolean firstLaunch) {

        final Intent intent = new Intent(context, TutorialActivity.class);
        intent.putExtra(EXTRA_FIRST_LAUNCH, firstLaunch);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The five arrays are read by index, so entry i of each one describes page i.
        final String[] titlesValues = getResources().getStringArray(R.array.cfg_tutorial_titles);
        final String[] textsValues = getResources().getStringArray(R.array.cfg_tutorial_texts);
        final TypedArray imagesValues = getResources().obtainTypedArray(R.array.cfg_tutorial_images);
        final String[] showLoginValues = getResources().getStringArray(R.array.cfg_tutorial_show_logins);
        final String[] bgColorsValues = getResources().getStringArray(R.array.cfg_tutorial_bg_colors);

        // Every array must have as many entries as there are titles; with four titles and three
        // texts, for example, startup stops with an exception instead of failing later on a
        // missing index.
        if (titlesValues.length != textsValues.length
                || titlesValues.length != imagesValues.length()
                || titlesValues.length != showLoginValues.length
                || titlesValues.length != bgColorsValues.length) {
            throw new IllegalArgumentException("There is a problem with your tutorial contents configuration. Check your code!");
        }

        final int[] images = new int[imagesValues.length()];
        for (int i = 0; i < images.length; i++) {
            // Entries that do not resolve to a resource get -1.
            images[i] = imagesValues.getResourceId(i, -1);
        }
        // The TypedArray is recycled only after every id has been copied into the plain int array,
        // because it must not be read once recycled.
        imagesValues.recycle();

        firstLaunch = getIntent().getBooleanExtra(EXTRA_FIRST_LAUNCH, false);

        // The two layouts carry different views: the first-launch layout has the enter button, and
        // the settings layout has a toolbar title.
        if (firstLaunch) {
            setContentView(R.layout.activity_tutorial);
            CommonUtils.setTypeface((TextView) findViewById(R.id.tutorial_enter), CommonUtils.TYPEFACE.PrimaryBold);
        } else {
            setContentView(R.layout.activity_tutorial_settings);
            CommonUtils.setTypeface((TextView) findViewById(R.id.toolbar_title), CommonUtils.TYPEFACE.PrimaryBold);
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Locate the ViewPager
        this.pager = (ViewPager) findViewById(R.id.pager);

        // Locate the buttons
        this.backButton = findViewById(R.id.tutorial_back);
        this.nextButton = findViewById(R.id.tutorial_next);
        this.enterButton = findViewById(R.id.tutorial_enter);

        this.bulletsLayout = (LinearLayout) findViewById(R.id.bulletslayout);

        if (firstLaunch) {
            // Only in first-launch mode does entering record that the tutorial was seen, open home
            // and close this screen, so the later onResume check will not show the tutorial again.
            this.enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPrefs.isTutorialShown().put(true);
                    HomeActivity.start(TutorialActivity.this);
                    finish();
                }
            });
        }

        // ViewPager raises limits below 1 to 1, so the pages next to the visible one are still
        // kept.
        this.pager.setOffscreenPageLimit(0);

        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), titlesValues, textsValues, images, showLoginValues, bgColorsValues, firstLaunch);

        initPager();
    }

    /**
     * Builds the bullet row, attaches the adapter, and sets the starting controls for page 0.
     */
    private void initPager() {

        // Add bullets
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Bullets are appended in page order, and updateControls finds them by child index, so
            // bullet i matches page i only if the layout starts with no children.
            final View view = getLayoutInflater().inflate(R.layout.item_tutorial_bullet, bulletsLayout, false);
            view.setTag("bullet_" + i);
            bulletsLayout.addView(view);
        }

        this.pager.setAdapter(pagerAdapter);

        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Button and bullet state is refreshed only when a page becomes selected, not
                // during a drag.
                updateControls(pagerAdapter.getCount(), position);
            }

        });

        this.pager.setCurrentItem(0);

        // The first state is set directly here rather than left to a page-selection callback.
        updateControls(pagerAdapter.getCount(), 0);
    }

    /**
     * Button visibility is managed here only in first-launch mode; in settings mode the buttons
     * keep whatever the settings layout sets. With five pages, position 0 shows only next,
     * position 4 shows back and enter, and positions 1 to 3 show back and next.
     */
    private void updateControls(final int count, final int currentPosition) {

        // Initialize back and next/close button
        if (firstLaunch) {
            if (currentPosition == 0) { // first fragment

                this.backButton.setVisibility(View.GONE);
                this.nextButton.setVisibility(View.VISIBLE);
                this.enterButton.setVisibility(View.GONE);

            } else if (currentPosition == count - 1) { // last fragment

                this.backButton.setVisibility(View.VISIBLE);
                this.nextButton.setVisibility(View.GONE);
                if (firstLaunch) {
                    this.enterButton.setVisibility(View.VISIBLE);
                }

            } else if (currentPosition > 0 && currentPosition < count - 1) { // other fragments

                this.backButton.setVisibility(View.VISIBLE);
                this.nextButton.setVisibility(View.VISIBLE);
                this.enterButton.setVisibility(View.GONE);

            } else {

                this.backButton.setVisibility(View.GONE);
                this.nextButton.setVisibility(View.GONE);
                this.enterButton.setVisibility(View.GONE);

            }
        }

        // Update bullets state

        for (int i = 0; i < count; i++) {
            final RelativeLayout bullet = (RelativeLayout) bulletsLayout.getChildAt(i);
            final View bulletSelected = bullet.findViewById(R.id.bullet_selected);

            // Each selected marker is hidden first and then only the current one is shown;
            // INVISIBLE keeps every bullet's space so the row does not shift.
            bulletSelected.setVisibility(View.INVISIBLE);
            if (i == currentPosition) {
                bulletSelected.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * In settings mode back leaves the screen; in first-launch mode it scrolls one page back with
     * animation.
     */
    public void onClickBack(View v) {

        if (!firstLaunch) {
            onBackPressed();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }

    }

    public void onClickNext(View v) {

        // ViewPager clamps the index to the last page, so pressing next there does not go past the
        // end.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);

    }

    @Override
    public void onResume() {
        super.onResume();

        // check if user is authenticated or if the user already passed the tutorial
        final boolean userAuthenticated = mPrefs.isAuthenticated().get(false);
        final boolean tutorialShown = mPrefs.isTutorialShown().get(false);

        // A first-launch screen whose tutorial is already recorded closes at once; this also
        // closes it when the user returns after the enter button or the branch below has opened
        // home.
        if (firstLaunch && tutorialShown) {
            // wasn't accessed from settings and already shown intro.
            finish();
        } else {
            // An already authenticated user on first launch skips straight to home, after both
            // flags are saved so that later launches go past the tutorial.
            if (userAuthenticated && firstLaunch) {
                // authenticated and is first start of the app
                mPrefs.firstStart().put(false);
                mPrefs.isTutorialShown().put(true);

                HomeActivity.start(this);
            }

            // The content wrapper is made visible only once these checks have run.
            findViewById(R.id.section_wrapper).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates each page fragment on demand from the parallel arrays; as a
     * FragmentStatePagerAdapter it saves the state of pages it removes and recreates them from
     * that state.
     */
    private final class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        private String[] titles;
        private String[] texts;
        private int[] images;
        private String[] bgColors;
        private String[] showLogins;
        /**
         * Fixed from the length of titles at construction; the length check in onCreate keeps
         * every other array at least this long.
         */
        private int count;
        private boolean firstLaunch;

        public TutorialPagerAdapter(final FragmentManager fm, final String[] titles, final String[] texts, final int[] images, final String[] showLogins, final String[] bgColors, final boolean firstLaunch) {
            super(fm);
            this.titles = titles;
            this.texts = texts;
            this.images = images;
            this.count = titles.length;
            this.showLogins = showLogins;
            this.bgColors = bgColors;
            this.firstLaunch = firstLaunch;
        }

        @Override
        public Fragment getItem(int position) {

            // Login boxes appear only on first launch and when the configured string parses as
            // true; Boolean.valueOf ignores case, so "TRUE" gives true and "yes" gives false.
            return TutorialPageFragment.newInstance(titles[position], texts[position], images[position], firstLaunch && Boolean.valueOf(showLogins[position]), bgColors[position]);

        }

        @Override
        public int getCount() {
            return count;
        }
    }
}
