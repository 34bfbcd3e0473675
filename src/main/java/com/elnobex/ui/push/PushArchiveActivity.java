/*
 * Lists the unread push notifications stored in the local database, newest first, and lets the
 * user clear them by swiping. onCreate fetches the rows through the string-keyed DAO and hands the
 * list to PushNotificationAdapter. It then attaches an ItemTouchHelper whose callback forwards
 * every swipe to the adapter's markReadAndRemove, which saves the read flag, drops the row and
 * closes the screen once the list is empty. The DAO has to be set before the query runs.
 */
package com.elnobex.ui.push;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.db.NotificationTable;
import com.elnobex.ui.push.adapter.PushNotificationAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.List;

public class PushArchiveActivity extends BaseActivity {

    private RecyclerView notificationList;

    private List<NotificationTable> notifications;

    private PushNotificationAdapter adapter;

    private Dao<NotificationTable, String> notificationDao;

    /**
     * getMovementFlags below returns the directions itself, so the flags passed to this
     * constructor are not the ones ItemTouchHelper reads.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // ignore movement.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Notify adapter that an item was swiped
            adapter.markReadAndRemove(viewHolder.getAdapterPosition());
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Up and down drags may start because long press is enabled, but onMove returns false
            // so rows never reorder; a swipe toward either edge dismisses the row.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.START | ItemTouchHelper.END);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_archive);

        notificationList = (RecyclerView) findViewById(R.id.notifications);

        notificationDao = databaseHelper.getStringDao(NotificationTable.class);
        // Loaded before the adapter is built, since the adapter keeps this same list and removes
        // from it in place.
        notifications = loadUnreadNotifications();
        adapter = new PushNotificationAdapter(PushArchiveActivity.this, notifications);

        notificationList.setAdapter(adapter);
        notificationList.setLayoutManager(new LinearLayoutManager(this));

        new ItemTouchHelper(swipeCallback).attachToRecyclerView(notificationList);
    }

    private List<NotificationTable> loadUnreadNotifications() {
        List<NotificationTable> rows = null;
        try {
            QueryBuilder<NotificationTable, String> queryBuilder = notificationDao.queryBuilder();
            // Newest first (descending timestamp), limited to rows whose read flag is false; on
            // SQLException rows stays null and null is returned.
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.where().eq("read", false);
            rows = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;
    }

}
