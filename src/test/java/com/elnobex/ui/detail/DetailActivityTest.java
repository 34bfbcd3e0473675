/*
 * Tests DetailActivity for articles and galleries, reached from HomeActivity after the categories
 * and news are stored. home stores categories and then their news through
 * ElnobexContentRepository, waits, and builds home on the chosen tab. tap finds a shown text
 * anywhere in an activity's window and clicks its nearest clickable ancestor, and tapRow then
 * follows to the activity that click starts; BookmarksActivityTest uses both. Cases cover article
 * layout, related and latest news and sharing, gallery pages and bullets, the bookmark toggle,
 * opening by id before any news is stored, and fetching with basic auth.
 */
package com.elnobex.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnobex.AppTestCase;
import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.auth.LoginManager;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.BookmarkTable;
import com.elnobex.core.db.CategoriesTable;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.core.utils.HttpUtils;
import com.elnobex.ui.auth.LoginActivity;
import com.elnobex.ui.home.HomeActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import bolts.Task;

public class DetailActivityTest extends AppTestCase {

    /** Home as the splash leaves it: the categories and their news stored, then the given tab shown. */
    public static HomeActivity home(int tab) {
        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        // continueWithTask starts the news update only once the categories task has ended,
        // whatever its outcome.
        Task<Void> stored = ElnobexContentRepository.updateCategories(app(), helper)
                .continueWithTask(t -> ElnobexContentRepository.updateCategoryNews(app(), helper));
        waitUntil(stored::isCompleted);
        // Built after storage finishes, so home's lists read filled tables.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        return home;
    }

    /** Taps the shown row (or button) that holds this text. */
    public static void tap(Activity from, String text) {
        // Waits until the text is present and shown, then searches again to click, since the first
        // result is not kept.
        waitUntil(() -> row(from.getWindow().getDecorView(), text) != null);
        row(from.getWindow().getDecorView(), text).performClick();
    }

    public static <T extends Activity> T tapRow(Activity from, String title, Class<T> next) {
        tap(from, title);
        return follow(from, next);
    }

    private static View row(View view, String title) {
        if (view instanceof TextView && view.isShown() && title.equals(((TextView) view).getText().toString())) {
            // Climbs from the matching TextView to the first ancestor with a click listener, which
            // is the row or button that handles the tap.
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Depth-first, children in order; the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anArticleShowsItsDetailBodyRelatedAndLastNewsAndIsShared() {
        // Tab 3 holds this article.
        DetailActivity detail = tapRow(home(3), "Striker signs new contract", DetailActivity.class);
        // Related and latest news load after the body; one title from each being present means the
        // scroll view is filled.
        waitUntil(() -> texts(detail.findViewById(R.id.detail_scrollview)).containsAll(Arrays.asList("Goals of the week", "Keeper saves two penalties")));
        List<String> shown = texts(detail.findViewById(R.id.detail_scrollview));
        assertEquals(Arrays.asList("Striker signs new contract", "Lead of story 5: striker signs new contract.", "By", "Author 2, ", "@Author 2"),
                shown.subList(0, 5));
        // Only the start of the date text is fixed.
        assertTrue(shown.get(5).startsWith("5 Dic, "));
        assertTrue(detail.findViewById(R.id.home_detail_image).isShown());
        assertFalse(detail.findViewById(R.id.home_detail_gallery).isShown());
        // The body is loaded as HTML with a base URL; the shadow keeps the data of the last such
        // call.
        String page = shadowOf((RichTextView) detail.findViewById(R.id.home_detail_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains("<body><p>Body of story 5. Striker signs new contract.</p></body>"));
        // related n7 and n6, newest first, then the top news
        int related = shown.indexOf("Related");
        // Each related item shows two texts, so titles sit at related+1 and related+3.
        assertEquals(Arrays.asList("Market closes with a record", "Goals of the week"), Arrays.asList(shown.get(related + 1), shown.get(related + 3)));
        assertEquals("Keeper saves two penalties", shown.get(shown.indexOf("Latest news") + 1));

        tap(detail, "Share");
        // Share starts a chooser; the share intent is its EXTRA_INTENT, with the title as subject
        // and the page address, two newlines and a hashtag as text.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Striker signs new contract", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://localhost:18089/pages/news-5\n\n#news", share.getStringExtra(Intent.EXTRA_TEXT));
        tap(detail, "Back");
        // Back finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aGalleryShowsItsPagesWithBulletsAndTheMostViewedVideo() {
        DetailActivity detail = tapRow(home(0), "Match highlights", DetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.pager);
        // Waits for both the pager adapter and the most-viewed video box.
        waitUntil(() -> pager.getAdapter() != null && detail.findViewById(R.id.most_viewed_video_box).isShown());
        assertTrue(detail.findViewById(R.id.home_detail_gallery).isShown());
        assertFalse(detail.findViewById(R.id.home_detail_image).isShown());
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup bullets = detail.findViewById(R.id.bulletslayout);
        // One bullet per page.
        assertEquals(2, bullets.getChildCount());
        // Moving to page 1 moves the selected bullet with it.
        pager.setCurrentItem(1);
        assertFalse(bullets.getChildAt(0).findViewById(R.id.bullet_selected).isShown());
        assertTrue(bullets.getChildAt(1).findViewById(R.id.bullet_selected).isShown());
        // The pager's pages are DetailImageFragment instances.
        assertTrue(detail.getSupportFragmentManager().getFragments().get(0) instanceof DetailImageFragment);
        // the last video of cfg_article_detail_box_video
        assertEquals("Club opens new museum", texts(detail.findViewById(R.id.most_viewed_video_box)).get(0));
    }

    @Test
    public void theBookmarkIconAddsAndRemovesTheArticleForALoggedInUser() throws Exception {
        HomeActivity home = home(0);
        DetailActivity detail = tapRow(home, "Goals of the week", DetailActivity.class);
        detail.findViewById(R.id.icon_bookmark).performClick();
        // Logged out, the icon opens LoginActivity and stores nothing.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        Dao<BookmarkTable, String> bookmarks = detail.databaseHelper.getStringDao(BookmarkTable.class);
        assertEquals(0, bookmarks.countOf());

        // logged in as LoginActivity leaves the preferences
        PreferencesDatastore prefs = ElnobexApplication.get(app()).mPreferences;
        // onChangeUserPreferences takes the new email; the user id and authenticated flag are then
        // set separately.
        LoginManager.onChangeUserPreferences(app(), prefs, "mario@example.com");
        prefs.userId().put("500");
        prefs.isAuthenticated().put(true);
        // Reopened so the new screen reads the signed-in state when it is created.
        detail = tapRow(home, "Goals of the week", DetailActivity.class);
        ImageView icon = detail.findViewById(R.id.icon_bookmark);
        icon.performClick();
        // The filled icon shows the article is saved, and the stored row carries its title.
        assertEquals(R.drawable.ic_bookmark_black_36dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Goals of the week", bookmarks.queryForAll().get(0).titolo);
        // A second tap removes the row and restores the outline icon.
        icon.performClick();
        assertEquals(R.drawable.ic_bookmark_outline_black_36dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0, bookmarks.countOf());
    }

    @Test
    public void anArticleNotStoredYetIsFoundThroughTheCategoriesAndOneFoundNowhereCannotBeShared() throws Exception {
        // as PushDetailActivity opens it, before the splash stored any news
        DetailActivity.launchWithFlags(app(), "n5", "n5", "105", "2", "article", "HOME", "0", "push", true);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        // news stays null until the article is found; with nothing stored, it has to come from a
        // category fetch.
        waitUntil(() -> detail.news != null);
        assertEquals("Striker signs new contract", detail.news.titolo);
        assertEquals("Striker signs new contract", ((TextView) detail.findViewById(R.id.home_detail_name)).getText().toString());

        // n99 is found nowhere, so news never loads and Share shows an error dialog instead of a
        // chooser.
        DetailActivity.launchWithFlags(app(), "n99", "n99", "199", "2", "article", "HOME", "0", "push", true);
        DetailActivity unknown = Robolectric.buildActivity(DetailActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        tap(unknown, "Share");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(unknown.getString(R.string.share_error_dialog_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void withTheContentServersBasicAuthTheDetailIsStillFetched() {
        // as getArticleDetail fetches it when cfg_rcs_news_require_authentication is "true"
        String detail = HttpUtils.doGet(app().getString(R.string.cfg_article_detail, "105"), app().getString(ElnobexContentRepository.RES_CREDENTIALS));
        assertTrue(detail, detail != null && detail.contains("Striker signs new contract"));
    }
}
