/*
 * Continuation run on the UI thread after a member news update. It stops the refresh spinner every
 * time. Only when the re-query succeeds does it replace the list with the first limit rows, reset
 * the show-more button and make the scroll view visible.
 */
package com.elnobex.ui.home.fragments;

import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.db.MemberNewsTable;

import java.util.List;

final class MemberRefreshCallback implements Continuation<Void, Object> {
    final MemberNewsFragment fragment;
    final long limit;
    final long offset;

    MemberRefreshCallback(MemberNewsFragment fragment, long limit) {
        this.fragment = fragment;
        this.limit = limit;
        this.offset = 0;
    }

    @Override
    public Object then(Task<Void> task) {
        fragment.swipeContainer.setRefreshing(false);
        List<MemberNewsTable> result = fragment.queryNews(limit, offset);
        if (result != null) {
            // Clearing before adding makes the reload replace rows rather than append them.
            fragment.adapter.clear();
            fragment.adapter.addItems(result);
            // For example, 4 rows with 10 per page make the button INVISIBLE, while 10 rows make
            // it VISIBLE.
            fragment.showOtherButton.setVisibility(fragment.adapter.getSize() < fragment.itemsPerPage ? View.INVISIBLE : View.VISIBLE);
            // A failed query skips this, leaving the scroll view in whatever state it had.
            fragment.scrollView.setVisibility(View.VISIBLE);
        }
        return null;
    }
}
