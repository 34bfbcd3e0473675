package com.elnobex.ui.home.fragments;

import android.view.View;

import com.elnobex.core.db.MemberNewsTable;
import com.elnobex.core.tracking.TrackingSingleton;

import java.util.List;

/**
 * Appends the next page, offset by the shown count. For example, 10 per page with 20 shown reads
 * rows 20–29. Paging stops at a short page or at 40 or more items.
 */
final class MemberMoreListener implements View.OnClickListener {
    private final MemberNewsFragment fragment;

    MemberMoreListener(MemberNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // show more items (page 2, 3, ...)
        if (fragment.showOtherButton.getVisibility() == View.VISIBLE) {
            List<MemberNewsTable> result = fragment.queryNews(fragment.itemsPerPage, fragment.adapter.getSize());
            // A failed query adds nothing and leaves the button for another try.
            if (result == null) return;
            fragment.adapter.addItems(result);

            // hide when max or last page
            if (result.size() < fragment.itemsPerPage || fragment.adapter.getSize() >= 40) {
                fragment.showOtherButton.setVisibility(View.GONE);
            } else {
                // Tracked only when the button stays visible.
                TrackingSingleton.get(fragment.getActivity()).trackOnClickMoreInfo(fragment.title);
            }
        }
    }
}
