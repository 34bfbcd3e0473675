/*
 * Binds stored push notifications to list rows and handles both ways of dismissing them. A tap
 * saves the row as read, then either removes it for "live" pushes or opens the article while
 * leaving it listed. A swipe, forwarded from the archive screen, goes straight to
 * markReadAndRemove. The list is the caller's own object, held by reference, so removals here also
 * change the caller's list. Each dismissal refreshes the notification group through
 * PushNotificationSingleton.
 */
package com.elnobex.ui.push.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnobex.core.ElnobexUtils;
import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.NotificationTable;
import com.elnobex.core.push.PushNotificationSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.detail.DetailActivity;
import com.elnobex.ui.news.NewsAdapter;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.List;

public final class PushNotificationAdapter extends RecyclerView.Adapter {

    private List<NotificationTable> notifications;
    Activity activity;
    Dao<NotificationTable, String> notificationDao;
    private DatabaseHelper dbHelper;

    public PushNotificationAdapter(Activity activity, List<NotificationTable> notifications) {
        this.activity = activity;
        // The screen's own helper, which the screen lets go when it is destroyed.
        this.dbHelper = ((BaseActivity) activity).getHelper();
        this.notificationDao = dbHelper.getStringDao(NotificationTable.class);
        this.notifications = notifications;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.push_notification_item, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
        // Both this row and its position are captured by the click listener below, which is why
        // markReadAndRemove rebinds every row after a removal.
        final NotificationTable notification = notifications.get(position);

        holder.messageView.setText(notification.message);
        holder.dateView.setText(ElnobexUtils.getFormattedDate(notification.timestamp));
        // Marca la notificación como leída; si es de un directo la quita, si no abre el artículo
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // The in-memory row is flagged too, so it counts as read even if the write below
                // fails and only prints the error.
                notification.read = true;
                try {
                    notificationDao.createOrUpdate(notification);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if ("live".equals(notification.type)) {
                    markReadAndRemove(position);
                } else {
                    // Non-live rows stay in the list after being opened; only their stored read
                    // flag changes.
                    DetailActivity.launchWithFlags(activity, notification.idarticle, notification.idarticle, notification.idPost, notification.idBlog,
                            notification.tipoDocumentoWp, NewsAdapter.SectionType.HOME.label, "0", "push", true);
                    PushNotificationSingleton.getInstance(activity).updateNotificationGroup(activity);
                }
            }
        });
    }

    public final void markReadAndRemove(int position) {
        // position must be a valid index into the list; it comes either from the swipe's adapter
        // position or from the index captured at bind time.
        NotificationTable notification = notifications.get(position);
        notification.read = true;
        try {
            notificationDao.createOrUpdate(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        notifications.remove(position);
        notifyItemRemoved(position);
        PushNotificationSingleton.getInstance(activity).updateNotificationGroup(activity);

        // Emptying the list closes the screen, e.g. swiping away the only remaining row saves it
        // as read and then finishes the activity.
        if (notifications.size() == 0) {
            activity.finish();
        }

        // A full refresh rebinds every row so the positions captured by click listeners match the
        // shortened list; e.g. after removing index 0, the row that was at index 1 is rebound with
        // position 0.
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        return notifications.size();
    }

    /**
     * Holds the row's views and applies the primary typeface to both text views once, when the
     * holder is created.
     */
    public static final class NotificationViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView messageView;
        TextView dateView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            messageView = (TextView) itemView.findViewById(R.id.list_entry_message);
            dateView = (TextView) itemView.findViewById(R.id.list_entry_date);

            CommonUtils.setTypeface(messageView, CommonUtils.TYPEFACE.PrimaryRegular);
            CommonUtils.setTypeface(dateView, CommonUtils.TYPEFACE.PrimaryRegular);
        }
    }

}
