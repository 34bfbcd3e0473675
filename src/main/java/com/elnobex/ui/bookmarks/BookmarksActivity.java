/*
 * Lists the stored bookmarks in a vertical RecyclerView and reloads them from the database on
 * every resume, showing a placeholder text when there are none. A delete-mode button switches the
 * adapter's mode and swaps which of two texts is visible. After each reload, updateNestedScrolling
 * checks whether the last row fits on screen and turns nested scrolling on only when it does not.
 * If the list is not laid out yet, it retries every 500 ms.
 */
package com.elnobex.ui.bookmarks;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.db.BookmarkTable;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.news.BookmarksAdapter;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.List;

public class BookmarksActivity extends BaseActivity {

    private RecyclerView bookmarksList;
    /**
     * Kept as a field so updateNestedScrolling can ask it which rows are currently visible.
     */
    private LinearLayoutManager layoutManager;
    public BookmarksAdapter<BookmarkTable> adapter;
    public TextView recycleBinText, confirmDeletionText, noElementsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmarks);

        bookmarksList = (RecyclerView) findViewById(R.id.bookmarks_list);
        recycleBinText = (TextView) findViewById(R.id.bookmarks_recycle_bin);
        confirmDeletionText = (TextView) findViewById(R.id.confirm_deletion_text);
        noElementsText = (TextView) findViewById(R.id.bookmarks_noelements);

        CommonUtils.setTypeface((TextView) findViewById(R.id.toolbar_title), CommonUtils.TYPEFACE.PrimaryBold);
        CommonUtils.setTypeface(noElementsText, CommonUtils.TYPEFACE.SecondaryRegular);
        CommonUtils.setTypeface(recycleBinText, CommonUtils.TYPEFACE.SecondaryRegular);
        CommonUtils.setTypeface(confirmDeletionText, CommonUtils.TYPEFACE.SecondaryRegular);

        // The adapter starts with no rows; onResume fills it from the bookmark table.
        adapter = new BookmarksAdapter<>(this, databaseHelper);
        // The RecyclerView's own size does not change as rows are added or removed, so it need not
        // be measured again on each adapter change.
        bookmarksList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bookmarksList.setLayoutManager(layoutManager);
        bookmarksList.setItemAnimator(new DefaultItemAnimator());
        bookmarksList.setFocusable(false);
        bookmarksList.setAdapter(adapter);
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    public void onClickDeleteMode(View v) {
        // The whole list is redrawn, not just some rows, because every row may change its look in
        // delete mode.
        adapter.toggleDeleteMode();
        adapter.notifyDataSetChanged();
        // Each call flips both texts, so they keep whatever pairing of shown and hidden they had
        // at start.
        toggleVisibility(recycleBinText);
        toggleVisibility(confirmDeletionText);
    }

    public static void toggleVisibility(View v) {
        // isShown is also false when an ancestor is hidden or the view is detached. In that case
        // the view is set to VISIBLE, which may change nothing on screen. INVISIBLE keeps the
        // view's space in the layout.
        if (v.isShown()){
            v.setVisibility(View.INVISIBLE);
        }
        else {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing transition uses these animations instead of the
        // default ones.
        overridePendingTransition(com.elnobex.core.R.anim.slide_in_left, com.elnobex.core.R.anim.slide_out_right);
    }

    /**
     * Enables nested scrolling only when the list does not fit completely on screen,
     * retrying until the list has been laid out.
     */
    public final void updateNestedScrolling() {
        final int itemCount = adapter.getItemCount();
        // Worked example: 10 items with row 6 the last fully visible gives 6 < 9, so nested
        // scrolling is enabled. With 3 items all visible the last is 2, and 2 < 2 is false, so it
        // is disabled. An empty list is always disabled.
        final int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        // No row shown at all while items exist means the list has not been laid out yet, so the
        // check repeats every 500 ms until it has. A row too tall to fit completely still counts.
        if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() < 0) {
            // The Handler is bound to the calling thread's looper, the main thread when called
            // from onResume. Retries are never cancelled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNestedScrolling();
                }
            }, 500);
        } else {
            bookmarksList.setNestedScrollingEnabled(itemCount > 0 && lastVisibleItem < itemCount - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // All bookmarks, sorted descending by the "data" column. Querying on every resume
            // means changes made elsewhere show up when the user returns.
            List<BookmarkTable> bookmarks = databaseHelper.getStringDao(BookmarkTable.class).queryBuilder().orderBy("data", false).query();
            if (bookmarks == null || bookmarks.size() == 0) {
                adapter.clearItems(true);
                noElementsText.setVisibility(View.VISIBLE);
            } else {
                noElementsText.setVisibility(View.INVISIBLE);
                adapter.clearItems(false);
                // Before the first load the adapter has no list, so the query's list itself
                // becomes its list. Later, rows are added to the existing list after clearItems.
                if (adapter.items == null) {
                    adapter.items = bookmarks;
                } else {
                    adapter.items.addAll(bookmarks);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (SQLException e) {
            // A query failure is only printed. The adapter keeps its previous rows, and nested
            // scrolling is still updated below.
            e.printStackTrace();
        }
        updateNestedScrolling();
    }
}
