/*
 * Click handler for a category page's show-more button. It appends the next page of stored news
 * after the items already shown, and hides the button on the last page or once the size cap is
 * reached.
 */
package com.elnobex.ui.home.fragments;

import android.view.View;

import com.elnobex.core.db.NewsTable;
import com.elnobex.core.tracking.TrackingSingleton;

import java.util.List;

final class CategoryMoreListener implements View.OnClickListener {
    final CategoryNewsFragment fragment;

    CategoryMoreListener(CategoryNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // show more items (page 2, 3, ...)
            if (fragment.showOtherButton.getVisibility() == View.VISIBLE) {
                // The offset is the current list size, so each click continues where the previous
                // page ended.
                List<NewsTable> result = fragment.queryNews(
                        fragment.itemsPerPage, fragment.adapter.getSize());
                fragment.adapter.addItems(result);

                // hide when max or last page
                if (result.size() < fragment.itemsPerPage || fragment.adapter.getSize() >= 40) {
                    fragment.showOtherButton.setVisibility(View.GONE);
                } else {
                    // Tracking is reported only when more pages may follow; the click that hides
                    // the button is not tracked.
                    TrackingSingleton.get(fragment.getActivity()).trackOnClickMoreInfo(fragment.title);
                }
            }
        } catch (Exception e) {
            // Any exception is printed, for example from reading the size of a null query result,
            // and the click then has no further effect.
            e.printStackTrace();
        }
    }
}
