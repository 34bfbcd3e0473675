/*
 * Continuation run on the UI thread after a category update. It stops the refresh spinner,
 * re-reads the first limit rows from the database, replaces the adapter's items with them, and
 * shows or hides the show-more button based on the new count.
 */
package com.elnobex.ui.home.fragments;

import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.db.NewsTable;

import java.util.List;

final class CategoryRefreshCallback implements Continuation<Void, Object> {
    final CategoryNewsFragment fragment;
    final long limit;
    final long offset;

    CategoryRefreshCallback(CategoryNewsFragment fragment, long limit) {
        this.fragment = fragment;
        this.limit = limit;
        this.offset = 0;
    }

    @Override
    public Object then(Task<Void> task) {
        fragment.swipeContainer.setRefreshing(false);
        List<NewsTable> result = fragment.queryNews(limit, offset);
        // A failed query leaves the current list as it was; the refresh spinner still stops.
        if (result == null) return null;
        // Clearing first replaces the list instead of appending copies of rows already shown.
        fragment.adapter.clear();
        fragment.adapter.addItems(result);
        // For example, 6 reloaded rows with 10 per page hide the button, while 10 or more rows
        // show it.
        fragment.showOtherButton.setVisibility(fragment.adapter.getSize() < fragment.itemsPerPage ? View.GONE : View.VISIBLE);
        return null;
    }
}
