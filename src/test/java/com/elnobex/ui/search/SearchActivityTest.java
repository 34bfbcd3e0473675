/*
 * Checks the search screen opened from the home search icon against the local server. A query is
 * typed and submitted as the keyboard search action. Tests cover the result count, the first page
 * of 10 rows, the show-more page, clearing the box, a multi-word query, a blank query, and the
 * progress dialog closing when a request fails.
 */
package com.elnobex.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnobex.AppTestCase;
import com.elnobex.ui.home.HomeActivity;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchActivityTest extends AppTestCase {

    private SearchActivity search(String text) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.icon_search).performClick();
        // follow takes the activity the home screen just started and builds it as a
        // SearchActivity.
        SearchActivity search = follow(home, SearchActivity.class);
        EditText box = search.findViewById(R.id.search_box);
        box.setText(text);
        // This simulates the keyboard's search key, the path that starts a query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void aSearchShowsItsCountAndRowsAndMoreAppendsTheNextPage() {
        SearchActivity search = search("story");
        TextView count = search.findViewById(R.id.search_num_results);
        waitUntil(count::isShown);
        // 12 matches are reported, but only the first 10 rows are shown below.
        assertEquals("12 results for \"story\"", count.getText().toString());
        ViewGroup rows = search.findViewById(R.id.search_results);
        assertEquals(10, rows.getChildCount());
        assertEquals("Keeper saves two penalties", texts(rows).get(0));

        search.findViewById(R.id.search_show_other).performClick();
        // The second page adds the remaining 2 rows, making 12, after which show more is hidden.
        waitUntil(() -> rows.getChildCount() == 12);
        assertEquals("Derby ends in a draw", texts(rows.getChildAt(11)).get(0));
        assertFalse(search.findViewById(R.id.search_show_other).isShown());

        search.findViewById(R.id.search_clean).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.search_box)).getText().toString());
    }

    @Test
    public void aSearchOfSeveralWordsFindsThem() {
        SearchActivity search = search("title parade");
        TextView count = search.findViewById(R.id.search_num_results);
        waitUntil(count::isShown);
        // The word result is used even for a single match, as the count text is built.
        assertEquals("1 results for \"title parade\"", count.getText().toString());
        assertEquals("Photos of the title parade", texts(search.findViewById(R.id.search_results)).get(0));
    }

    @Test
    public void anEmptySearchBoxDoesNothing() {
        // The box holds only spaces: no dialog opens and no count or rows appear.
        SearchActivity search = search("  ");
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(search.findViewById(R.id.search_num_results).isShown());
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.search_results)).getChildCount());
    }

    @Test
    public void aFailedPageOrSearchClosesItsProgressDialog() {
        SearchActivity search = search("story");
        waitUntil(search.findViewById(R.id.search_num_results)::isShown);
        // Stopping the server after the first page makes the next-page request and the new search
        // fail.
        server.stop();
        search.findViewById(R.id.search_show_other).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The failed page request leaves the 10 rows already shown.
        assertEquals(10, ((ViewGroup) search.findViewById(R.id.search_results)).getChildCount());
        ((EditText) search.findViewById(R.id.search_box)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The repeated search must also close its dialog when it fails.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
