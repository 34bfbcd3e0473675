/*
 * Hosts the home screen as a scrollable row of tabs over a view pager: favourite team and member
 * tabs for logged-in users, the all-news tab, an optional video tab, then one tab per stored
 * category. Unless trackLogPending is set, onResume rebuilds everything. It queries categories,
 * builds fragments and titles in buildTabs, refills the nested adapter, links the tab strip,
 * restyles the tabs, picks a starting tab and registers push subscriptions. tabTitles,
 * favoriteNames, allNewsIndex and selectedTab are shared, so buildTabs must run before styleTabs,
 * findHomeTabIndex and subscribeToSections.
 */
package com.elnobex.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.db.CategoriesTable;
import com.elnobex.core.db.SubscriptionsTable;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.auth.LoginActivity;
import com.elnobex.ui.bookmarks.BookmarksActivity;
import com.elnobex.ui.home.fragments.BaseHomeFragment;
import com.elnobex.ui.home.fragments.CategoryNewsFragment;
import com.elnobex.ui.home.fragments.HomeTopNewsFragment;
import com.elnobex.ui.home.fragments.HomeVideoFragment;
import com.elnobex.ui.home.fragments.MemberNewsFragment;
import com.elnobex.ui.home.fragments.TeamNewsFragment;
import com.elnobex.ui.search.SearchActivity;
import com.elnobex.ui.settings.SettingsActivity;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Permette la vista delle news, a seconda dei tab in cui sono ripartite:
 * preferiti, tutte le news, video e categorie.
 * I tab sono un viewpager
 */

public class HomeActivity extends BaseActivity {
	private static final String logTag = HomeActivity.class.getSimpleName();

	private static AtomicInteger counter = new AtomicInteger(0);

	/**
	 * CLEAR_TOP closes any activities above an existing HomeActivity in the task, so the user
	 * returns to it rather than stacking a new copy.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private ViewPager viewPager;
	private HomeTabsAdapter pagerAdapter;
	private TabLayout tabLayout;
	/**
	 * Display names of the favourite tabs; styleTabs colours any tab whose text equals one of
	 * them.
	 */
	private List<String> favoriteNames;
	/**
	 * Index of the all-news tab, equal to the number of favourite tabs ahead of it, e.g. 3 when
	 * two clubs and one member are chosen.
	 */
	private int allNewsIndex;
	private List<String> tabTitles;
	/**
	 * Read from preferences on each resume, or forced true by the no-login config; it gates
	 * favourite tabs, the saved home section and bookmarks.
	 */
	private boolean isLoggedIn;

	/**
	 * When set, the next onResume only re-enables the track-log preference, skips the tab rebuild
	 * and clears the flag.
	 */
	public static boolean trackLogPending = false;

	@SuppressLint("NewApi")
	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		// Set a Toolbar to replace the ActionBar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		pagerAdapter = new HomeTabsAdapter(getSupportFragmentManager());
		// -1 means no remembered tab, so onResume forces no selection unless restored state or
		// homeChanged supplies one.
		selectedTab = -1;

		if (!getResources().getBoolean(R.bool.cfg_enable_feature_search)) {
			findViewById(R.id.icon_search).setVisibility(View.GONE);
		}

		if (!getResources().getBoolean(R.bool.cfg_enable_feature_bookmarks)) {
			findViewById(R.id.icon_bookmark).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Updated on every page change and from saved state; onResume reselects it only while it is
	 * below the current tab count.
	 */
	private int selectedTab;

	@Override
	protected void onResume() {
		super.onResume();
		// get(false) treats a missing preference as logged out.
		isLoggedIn = mPrefs.isAuthenticated().get(false);
		if (getResources().getBoolean(R.bool.cfg_enable_nologin)) {
			isLoggedIn = true;
		}
		if (trackLogPending) {
			trackLogPending = false;
			mPrefs.enableTrackLog().put(true);
		} else {
			getHelper();
			boolean homeChanged = mPrefs.homeChanged().get(false);

			// Resume can run many times, so titles and tabs from the previous build are cleared
			// before rebuilding.
			if (tabTitles != null) {
				tabTitles.clear();
			}
			if (tabLayout != null) {
				tabLayout.removeAllTabs();
			}
			viewPager = (ViewPager) findViewById(R.id.pager);
			tabLayout = (TabLayout) findViewById(R.id.tabs);
			tabLayout.setTabTextColors(getResources().getColor(R.color.font_primary), getResources().getColor(R.color.font_primary));
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
			tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// Any tab selection turns the track-log preference back on; onPause turns it
					// off.
					mPrefs.enableTrackLog().put(true);
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}
			});

			viewPager.setAdapter(pagerAdapter);
			viewPager.setOffscreenPageLimit(0);
			if (favoriteNames != null) {
				favoriteNames.clear();
				favoriteNames = null;
				favoriteNames = new ArrayList<String>();
			}

			// If the query fails the list stays null, and buildTabs then adds no category tabs.
			List<CategoriesTable> categoriesTables = null;
			try {
				categoriesTables = databaseHelper.getStringDao(CategoriesTable.class).queryBuilder().query();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			viewPager.addOnPageChangeListener(null);

			// load tabs

			pagerAdapter.clearFragments();
			// clearFragments first removes the old fragments from the manager. getItemPosition
			// returns POSITION_NONE, so notifyDataSetChanged makes the pager drop every page and
			// ask for the new fragments.
			List<BaseHomeFragment> fragments = buildTabs(categoriesTables);
			// buildTabs has just replaced tabTitles, so the adapter receives the new list by
			// reference.
			pagerAdapter.titles = tabTitles;
			pagerAdapter.fragments.addAll(fragments);
			pagerAdapter.notifyDataSetChanged();
			// setupWithViewPager creates one tab per page title, which styleTabs then replaces
			// with custom views.
			tabLayout.setupWithViewPager(viewPager);

			styleTabs();

			viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Remembers the position for the next rebuild, sets every tab label to regular
					// weight, then makes the chosen one bold.
					selectedTab = position;
					invalidateOptionsMenu();
					int tabsCount = tabLayout.getTabCount();
					for (int i = 0; i < tabsCount; i++) {
						setTabSelected(tabLayout.getTabAt(i).getCustomView(), false);
					}
					setTabSelected(tabLayout.getTabAt(position).getCustomView(), true);
				}
			});

			// A changed home section overrides the remembered tab. The flag is reset, so later
			// resumes fall back to selectedTab.
			if (homeChanged) {
				int initialTab = findHomeTabIndex();
				tabLayout.getTabAt(initialTab).select();
				setTabSelected(tabLayout.getTabAt(initialTab).getCustomView(), true);
				mPrefs.homeChanged().put(false);
			} else if (selectedTab != -1 && selectedTab < tabLayout.getTabCount()) {
				tabLayout.getTabAt(selectedTab).select();
				setTabSelected(tabLayout.getTabAt(selectedTab).getCustomView(), true);
			}

			subscribeToSections();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPrefs.enableTrackLog().put(false);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the current index
		savedInstanceState.putInt("STATE_CURRENT_INDEX", viewPager.getCurrentItem());
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		selectedTab = savedInstanceState.getInt("STATE_CURRENT_INDEX");
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Registers a push subscription, matched by slug, for each tab title not already in the
	 * subscriptions table. Favourite clubs get the top, end-of-match and score notices; favourite
	 * members get top notices only; any other tab gets the no-notice id. The all-news tab is
	 * skipped. A failure on one section is swallowed, so the remaining sections are still
	 * processed.
	 */
	private void subscribeToSections() {
		String tonalityClubNameSelected1 = mPrefs.favoriteClubName1().get(null);
		String tonalityClubNameSelected2 = mPrefs.favoriteClubName2().get(null);
		String tonalityMemberNameSelected1 = mPrefs.favoriteMemberName1().get(null);
		String tonalityMemberNameSelected2 = mPrefs.favoriteMemberName2().get(null);
		String allNewsSection = CommonUtils.getSlug(getString(R.string.section_all_news_label));
		String topCategoryNoticeId = CommonUtils.getSlug(getString(R.string.settings_push_news_top));
		String clubEndNoticeId = CommonUtils.getSlug(getString(R.string.settings_push_team_end));
		String clubScoreNoticeId = CommonUtils.getSlug(getString(R.string.settings_push_team_gol));
		String noNoticeId = CommonUtils.getSlug(getString(R.string.settings_push_news_none));

		Dao<SubscriptionsTable, String> subscriptionsDao = databaseHelper.getStringDao(SubscriptionsTable.class);
		for (String section : tabTitles) {
			String sectionSlug = CommonUtils.getSlug(section);
			if (allNewsSection.equals(sectionSlug)) {
				// skip all news section
				continue;
			}
			try {
				// check if section is already registered or not
				List<SubscriptionsTable> subscriptionsListDb = subscriptionsDao.queryBuilder().where().eq("name", sectionSlug).query();
				// if not register it
				if (subscriptionsListDb.size() <= 0) {
					// section is a club
					if (tonalityClubNameSelected1 != null && sectionSlug.equals(CommonUtils.getSlug(tonalityClubNameSelected1))) {
						SubscriptionsTable.subscribe(this, mPrefs.deviceId().get(), subscriptionsDao, sectionSlug, topCategoryNoticeId, clubEndNoticeId, clubScoreNoticeId);
					} else if (tonalityClubNameSelected2 != null && sectionSlug.equals(CommonUtils.getSlug(tonalityClubNameSelected2))) {
						SubscriptionsTable.subscribe(this, mPrefs.deviceId().get(), subscriptionsDao, sectionSlug, topCategoryNoticeId, clubEndNoticeId, clubScoreNoticeId);
					} else if (tonalityMemberNameSelected1 != null && sectionSlug.equals(CommonUtils.getSlug(tonalityMemberNameSelected1))) {
						SubscriptionsTable.subscribe(this, mPrefs.deviceId().get(), subscriptionsDao, sectionSlug, topCategoryNoticeId);
					} else if (tonalityMemberNameSelected2 != null && sectionSlug.equals(CommonUtils.getSlug(tonalityMemberNameSelected2))) {
						SubscriptionsTable.subscribe(this, mPrefs.deviceId().get(), subscriptionsDao, sectionSlug, topCategoryNoticeId);
					} else {
						// no notice
						SubscriptionsTable.subscribe(this, mPrefs.deviceId().get(), subscriptionsDao, sectionSlug, noNoticeId);
					}
				}
			} catch (Exception e) {
				continue;
			}
		}
	}

	/**
	 * Returns the index of the first tab whose slug matches the saved home section, or the
	 * all-news label when logged out. If nothing matches, the loop leaves initialTab equal to the
	 * list size, e.g. 5 for 5 titles, and allNewsIndex replaces it.
	 */
	private int findHomeTabIndex() {
		int initialTab = 0;
		String desiredSectionName = isLoggedIn ? mPrefs.homeSection().get(getString(R.string.section_all_news_label)) : getString(R.string.section_all_news_label);
		// A null stored section falls back to the all-news slug, so the comparison below never
		// runs on null.
		String desiredSectionSlug = desiredSectionName != null ? CommonUtils.getSlug(desiredSectionName) : CommonUtils.getSlug(getString(R.string.section_all_news_label));
		for (String section : tabTitles) {
			if (desiredSectionSlug.equals(CommonUtils.getSlug(section))) {
				break;
			}
			initialTab++;
		}
		if (initialTab == tabTitles.size()) {
			// home resettata non piu' presente in elenco. torna al tab all news
			initialTab = allNewsIndex;
		}

		return initialTab;
	}

	/**
	 * costruisce i tab
	 */
	private List<BaseHomeFragment> buildTabs(List<CategoriesTable> categories) {
		// A new list on each call; onResume passes it to the adapter, which then holds the titles
		// of the latest build.
		tabTitles = new ArrayList<>();

		List<BaseHomeFragment> fragments = new ArrayList<>();

		// 1) put favorites; available only for logged in
		if (isLoggedIn) {
			String clubId1 = mPrefs.favoriteClub1().get(null);
			String clubId2 = mPrefs.favoriteClub2().get(null);
			String memberId1 = mPrefs.favoriteMember1().get(null);
			String memberId2 = mPrefs.favoriteMember2().get(null);

			// ids can be null if no favorites selected

			favoriteNames = new ArrayList<>();

			// Each favourite tab is added only when its id preference is set, titled with the
			// stored display name.
			if (clubId1 != null) {
				String clubNameSelected1 = mPrefs.favoriteClubName1().get();

				fragments.add(TeamNewsFragment.newInstance(clubNameSelected1, clubId1));
				favoriteNames.add(clubNameSelected1);
                        	tabTitles.add(clubNameSelected1);
			}
			if (clubId2 != null) {
				String clubNameSelected2 = mPrefs.favoriteClubName2().get();

				fragments.add(TeamNewsFragment.newInstance(clubNameSelected2, clubId2));
				favoriteNames.add(clubNameSelected2);
                        	tabTitles.add(clubNameSelected2);
			}
			if (memberId1 != null) {
				String tonalityMemberNameSelected1 = mPrefs.favoriteMemberName1().get();

				fragments.add(MemberNewsFragment.newInstance(tonalityMemberNameSelected1, memberId1));
				favoriteNames.add(tonalityMemberNameSelected1);
                        	tabTitles.add(tonalityMemberNameSelected1);
			}
			if (memberId2 != null) {
				String tonalityMemberNameSelected2 = mPrefs.favoriteMemberName2().get();

				fragments.add(MemberNewsFragment.newInstance(tonalityMemberNameSelected2, memberId2));
				favoriteNames.add(tonalityMemberNameSelected2);
                        	tabTitles.add(tonalityMemberNameSelected2);
			}
		}

		// 2) add le novita'
		fragments.add(HomeTopNewsFragment.newInstance(getString(R.string.section_all_news_label)));
		// Read before the title is added, so it is exactly the index the all-news title receives.
		allNewsIndex = tabTitles.size();
		tabTitles.add(getString(R.string.section_all_news_label));

		// The video tab exists only when the feature flag is on; styleTabs finds it by its label.
		if (getResources().getBoolean(R.bool.cfg_enable_feature_video_feed)) {
			// 3) inserisco tab video
			HomeVideoFragment videoFragment = HomeVideoFragment.newInstance(getString(R.string.section_video_label));
			fragments.add(videoFragment);
			tabTitles.add(getString(R.string.section_video_label));
		}

		// 4) add tutte le categorie
		if (categories != null) {
			// One tab per category row, using its name as title and its pk to load the news.
			for (CategoriesTable category : categories) {
				fragments.add(CategoryNewsFragment.newInstance(category.name, category.pk));
				tabTitles.add(category.name);
			}
		}

		return fragments;
	}

	/**
	 * Switches only the title typeface: black weight when selected, regular otherwise.
	 */
	private static void setTabSelected(View customTab, boolean selected) {
		View img = customTab.findViewById(R.id.home_tab_img);
		TextView txt = (TextView) customTab.findViewById(R.id.home_tab_title);
		if (selected) {
			CommonUtils.setTypeface(txt, CommonUtils.TYPEFACE.SecondaryBlack);
		} else {
			CommonUtils.setTypeface(txt, CommonUtils.TYPEFACE.SecondaryRegular);
		}
	}

	/**
	 * Replaces each tab's default view with a home_tab_view carrying the same title in regular
	 * weight. Favourite tabs are tinted with the main colour and the rest with font_primary; only
	 * the tab whose text equals the video label shows a play icon.
	 */
	private void styleTabs() {
		int tabsCount = tabLayout.getTabCount();

		for (int i = 0; i < tabsCount; i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);

			// Tab text comes from getPageTitle, which returns an empty string rather than null
			// when there are no titles.
			String tabText = tab.getText().toString();

			// get text color
			int textTintColor = R.color.font_primary;
			// Favourites are matched by exact text, so two tabs with the same name are both
			// tinted.
			if (isLoggedIn && favoriteNames != null) {
				for (String fav : favoriteNames) {
					if (fav.equals(tabText)) {
						textTintColor = R.color.main;
						break;
					}
				}
			}

			// get image resource/icon
			int tabImageId = 0;
			if (getString(R.string.section_video_label).equals(tabText)) {
				tabImageId = R.drawable.ic_play_circle_fill_black_18dp;
			}

			// meditate .. inflate .. configure .. set
			CharSequence tabTitle = tab.getText();
			View customView = getLayoutInflater().inflate(R.layout.home_tab_view, null, false);
			ImageView tabImageView = (ImageView) customView.findViewById(R.id.home_tab_img);
			if (tabImageId != 0) {
				tabImageView.setImageResource(tabImageId);
				tabImageView.setVisibility(View.VISIBLE);
			}

			TextView tabTextView = (TextView) customView.findViewById(R.id.home_tab_title);
			CommonUtils.setTypeface(tabTextView, CommonUtils.TYPEFACE.SecondaryRegular);
			if (tabTitle != null) {
				tabTextView.setText(tabTitle);
			}
			if (textTintColor != 0) {
				tabTextView.setTextColor(getResources().getColor(textTintColor));
			}

			tab.setCustomView(customView);
		}
	}

	/**
	 * Opens settings, sliding it in from the right while home slides out to the left.
	 */
	public void onClickSettings(View view) {
		ensureTabSelected();

		startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
		overridePendingTransition(com.elnobex.core.R.anim.slide_in_right, com.elnobex.core.R.anim.slide_out_left);
	}

	/**
	 * Controlla che un tab sia selezionato; al momento non fa nulla.
	 */
	private void ensureTabSelected() {
		if (tabLayout.getSelectedTabPosition() == TabLayout.Tab.INVALID_POSITION) {
		}
	}

	public void onClickSearch(View view) {
		ensureTabSelected();

		startActivity(new Intent(HomeActivity.this, SearchActivity.class));
		overridePendingTransition(com.elnobex.core.R.anim.slide_in_right, com.elnobex.core.R.anim.slide_out_left);
	}

	/**
	 * Bookmarks require login: logged-out users go to the login screen instead.
	 */
	public void onClickBookmark(View view) {
		if (!isLoggedIn) {
			LoginActivity.start(HomeActivity.this);
		} else {
			ensureTabSelected();

			startActivity(new Intent(HomeActivity.this, BookmarksActivity.class));
			overridePendingTransition(com.elnobex.core.R.anim.slide_in_right, com.elnobex.core.R.anim.slide_out_left);
		}
	}

	/**
	 * Pager adapter over a fragment list and title list that HomeActivity empties and refills on
	 * each rebuild.
	 */
	public static final class HomeTabsAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;
		List<BaseHomeFragment> fragments;
		List<String> titles;

		public HomeTabsAdapter(FragmentManager fm) {
			super(fm);

			this.fragmentManager = fm;
			fragments = new ArrayList<>();
			titles = new ArrayList<>();
		}

		/**
		 * Removes all held fragments from the manager in one transaction, then empties the list.
		 * commitAllowingStateLoss lets the removal go through after state has been saved. Errors
		 * are printed and ignored, so the list is cleared either way.
		 */
		public void clearFragments() {
			if (fragments.size() > 0) {
				FragmentTransaction trans = fragmentManager.beginTransaction();
				for (BaseHomeFragment fragment : fragments) {
					try {
						trans.remove(fragment);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				try {
					trans.commitAllowingStateLoss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			fragments.clear();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The modulo keeps the index within the list, e.g. position 7 with 5 fragments gives
			// index 2.
			Fragment fragment = fragments.get(position % fragments.size());
			fragment.setRetainInstance(true); // Retain each pager fragment across configuration changes
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Returns an empty title when no titles are set; otherwise it wraps the position like
			// getItem.
			return (titles.size() == 0 ? "" : titles.get(position % titles.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Wrap the position around the number of fragments
			return super.instantiateItem(container, position % fragments.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Wrap the position around the number of fragments
			super.destroyItem(container, position % fragments.size(), object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Return POSITION_NONE after calling notifyDataSetChanged() to reset all fragments
			return POSITION_NONE;
		}
	}
}
