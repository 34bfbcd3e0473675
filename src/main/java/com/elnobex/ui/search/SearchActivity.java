/*
 * Runs a paged text search over news and shows the results. Pressing the keyboard's search action
 * trims and tracks the query and requests the first page. On the UI thread it then computes the
 * page count, shows the total and replaces the list with a new NewsAdapter attached to the results
 * container. The "show more" handler requests currentPage + 1 with the stored query and appends
 * those items, so it relies on an earlier successful search having set query and resultsAdapter.
 * The fields query, currentPage, totalPages and itemsPerPage are the state both requests share,
 * and they decide whether "show more" is visible.
 */
package com.elnobex.ui.search;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.pojo.SearchPojo;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.dialogs.DialogUtils;
import com.elnobex.ui.news.NewsAdapter;
import com.mobilesrepublic.qnet.R;

public class SearchActivity extends BaseActivity {

    EditText searchBox;
    TextView showMoreView;
    ViewGroup resultsContainer;
    NewsAdapter<NewsTable> resultsAdapter;
    /**
     * Number of result pages; -1 until a search has succeeded.
     */
    int totalPages;
    /**
     * One-based index of the last page loaded.
     */
    int currentPage;
    String query;
    ImageView clearButton;
    /**
     * Results per page from configuration, used as the divisor when counting pages.
     */
    int itemsPerPage;
    TextView resultCount;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        resultsContainer = (ViewGroup) findViewById(R.id.search_results);
        searchBox = (EditText) findViewById(R.id.search_box);
        clearButton = (ImageView) findViewById(R.id.search_clean);
        resultCount = (TextView) findViewById(R.id.search_num_results);
        searchBox.getBackground().setColorFilter(getResources().getColor(R.color.font_primary), PorterDuff.Mode.SRC_ATOP);
        showMoreView = (TextView) findViewById(R.id.search_show_other);
        itemsPerPage = getResources().getInteger(R.integer.cfg_items_per_page_search);
        currentPage = 1;
        totalPages = -1;

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions lets the
                // default editor behaviour run.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                    query = searchBox.getText().toString().trim();
                    // An empty or all-space query sends no request, yet the action still counts as
                    // handled.
                    if (query.length() > 0) {
                        final ProgressDialog dialog = DialogUtils.createProgressDialog(SearchActivity.this);
                        CommonUtils.hideSoftInputFromWindow(getCurrentFocus());
                        trackSearchQuery(query);

                        // Task.UI_THREAD_EXECUTOR runs this continuation on the main thread, so it
                        // may touch views and dismiss the dialog.
                        ElnobexContentRepository.search(SearchActivity.this, query).continueWith(new Continuation<SearchPojo, Void>() {
                            @Override public Void then(Task<SearchPojo> task) throws Exception {
                                SearchPojo data = task.getResult();
                                // A failed search leaves the screen as it was.
                                if (data == null) {
                                    dialog.dismiss();
                                    return null;
                                }
                                // Rounded up, e.g. count 25 and 10 per page give 3 pages, and
                                // count 20 gives 2.
                                totalPages = (data.count + itemsPerPage - 1) / itemsPerPage;
                                // a new search starts again from the first page
                                currentPage = 1;

                                resultCount.setVisibility(View.VISIBLE);
                                resultCount.setText(getString(R.string.search_results, data.count, query));
                                clearSearchFocus();
                                // A fresh adapter replaces any earlier results rather than
                                // appending to them.
                                resultsAdapter = new NewsAdapter<NewsTable>(SearchActivity.this, data.response, NewsAdapter.SectionType.HOME, "0",
                                        "search");
                                resultsAdapter.attachContainer(resultsContainer);
                                searchBox.setSelected(false);

                                // Hidden once the last page is shown, e.g. count 25 at 10 per page
                                // gives 3 pages, so it stays visible at page 1; count 0 gives 0
                                // pages and 1 >= 0 hides it.
                                if (totalPages != -1 && currentPage >= totalPages) {
                                    showMoreView.setVisibility(View.INVISIBLE);
                                } else {
                                    showMoreView.setVisibility(View.VISIBLE);
                                }

                                dialog.dismiss();
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }
                return handled;
            }
        });

        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // The clear button shows a close icon while the box has focus and a search icon
            // otherwise.
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearButton.setImageResource(R.drawable.ic_close_black_36dp);
                } else {
                    clearButton.setImageResource(R.drawable.ic_search_black_36dp);
                }
            }
        });

        CommonUtils.setTypeface(searchBox, CommonUtils.TYPEFACE.SecondaryRegular);
        CommonUtils.setTypeface(resultCount, CommonUtils.TYPEFACE.SecondaryRegular);
        CommonUtils.setTypeface(showMoreView, CommonUtils.TYPEFACE.SecondaryRegular);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickClose(View view) {
        // After the text is cleared, focus toggles: an unfocused box gets focus and the keyboard,
        // while a focused one loses focus.
        searchBox.setText("");
        if (!searchBox.hasFocus()) {
            requestSearchFocus();
        } else {
            clearSearchFocus();
        }
    }

    public void onClickMoreNews(View view) {
        final ProgressDialog dialog = DialogUtils.createProgressDialog(SearchActivity.this);
        CommonUtils.hideSoftInputFromWindow(getCurrentFocus());
        trackSearchQuery(query);
        ElnobexContentRepository.search(SearchActivity.this, query, currentPage + 1).continueWith(new Continuation<SearchPojo, Void>() {
            @Override public Void then(Task<SearchPojo> task) throws Exception {
                SearchPojo data = task.getResult();
                // A failed page leaves the list and "show more" as they were.
                if (data == null) {
                    dialog.dismiss();
                    return null;
                }
                // Advanced only after a successful page, so a failed request can be retried with
                // the same page number; e.g. at page 2 of 3, page 3 loads, currentPage becomes 3
                // and "show more" hides.
                currentPage++;
                if (totalPages != -1 && currentPage >= totalPages) {
                    showMoreView.setVisibility(View.INVISIBLE);
                } else {
                    showMoreView.setVisibility(View.VISIBLE);
                }
                resultsAdapter.addItems(data.response);
                dialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.elnobex.core.R.anim.slide_in_left, com.elnobex.core.R.anim.slide_out_right);
    }

    protected final void clearSearchFocus() {
        // Making the box unfocusable drops its focus, and with it the focus listener switches the
        // icon back to search; focusability is then restored so the box can be tapped again.
        searchBox.setFocusableInTouchMode(false);
        searchBox.setFocusable(false);
        searchBox.setFocusableInTouchMode(true);
        searchBox.setFocusable(true);
        searchBox.clearFocus();
    }

    protected final void requestSearchFocus() {
        searchBox.setFocusableInTouchMode(true);
        searchBox.setFocusable(true);
        searchBox.requestFocus();
        CommonUtils.showSoftInput(searchBox);
    }

    protected final void trackSearchQuery(String term) {
        // Null or empty terms are skipped; terms are lowercased so case variants are tracked as
        // one term.
        if (term != null && term.length() > 0) {
            TrackingSingleton.get(this).trackSearch(term.toLowerCase());
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // With results on screen, the keyboard stays hidden and the adapter's ad slots are hidden;
        // with none, the box takes focus and shows the keyboard 500 ms later.
        if (resultsAdapter != null && resultsAdapter.getItemCount() > 0) {
            clearSearchFocus();
            CommonUtils.hideSoftInputFromWindow(getCurrentFocus());
            resultsAdapter.hideAdSlots();
        } else {
            clearSearchFocus();
            searchBox.postDelayed(new Runnable() {
                @Override public void run() {
                    requestSearchFocus();
                }
            }, 500);
        }
    }

    @Override protected void onPause() {
        CommonUtils.hideSoftInputFromWindow(getCurrentFocus());
        super.onPause();
    }
}
