/*
 * Handles a tapped push notification: it reads the push extras from the launching intent, marks
 * the matching stored notification as read, refreshes the notification group and sends the user
 * on. Pushes of type "live" are matched by their message text and lead to the splash screen. Any
 * other type is matched by article id, used as the row's primary key, and opens the article detail
 * with a slide-in animation. A database error is printed and navigation still happens.
 */
package com.elnobex.ui.push;

import android.content.Intent;
import android.os.Bundle;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.NotificationTable;
import com.elnobex.core.push.PushNotificationSingleton;
import com.elnobex.ui.detail.DetailActivity;
import com.elnobex.ui.news.NewsAdapter;
import com.elnobex.ui.splashscreen.SplashscreenActivity;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;

public class PushDetailActivity extends BaseActivity {

    private Dao<NotificationTable, String> notificationDao;
    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification_receiver);

        dbHelper = getHelper();
        notificationDao = dbHelper.getStringDao(NotificationTable.class);

        Intent intent = getIntent();

        // With no intent there are no extras to act on, so the screen stays on its layout and does
        // nothing more.
        if (intent == null) {
            return;
        }
        Bundle intentExtras = intent.getExtras();

        String type = intentExtras.getString("type");
        String title = intentExtras.getString("message");
        intentExtras.getString("memberId");
        String idarticle = intentExtras.getString("articleId");
        String idpost = intentExtras.getString("idPost");
        String idblog = intentExtras.getString("idBlog");
        String tipoDocumentoWp = intentExtras.getString("tipoDocumentoWp");

        if ("live".equals(type)) {
            try {
                // Matches by message text and takes only the first hit, so if several rows share
                // the text only one of them is marked read.
                NotificationTable notif = notificationDao.queryBuilder().where().eq("message", title).queryForFirst();
                // A push whose row is gone has nothing to mark read.
                if (notif != null) {
                    notif.read = true;
                    notificationDao.createOrUpdate(notif);
                }
                // Sits outside the null check, so the group is refreshed even when no row matched.
                PushNotificationSingleton.getInstance(this).updateNotificationGroup(this);

            } catch (SQLException e) {
                e.printStackTrace();
            }
            startActivity(new Intent(PushDetailActivity.this, SplashscreenActivity.class));
        } else {
            try {
                // The article id doubles as the notification row's primary key.
                NotificationTable notif = notificationDao.queryForId(idarticle);
                if (notif != null) {
                    notif.read = true;
                    notificationDao.createOrUpdate(notif);
                }
                PushNotificationSingleton.getInstance(this).updateNotificationGroup(this);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            DetailActivity.launchWithFlags(PushDetailActivity.this, idarticle, idarticle, idpost, idblog,
                    tipoDocumentoWp, NewsAdapter.SectionType.HOME.label, "0", "push", true);

            overridePendingTransition(com.elnobex.core.R.anim.slide_in_bottom, android.support.design.R.anim.abc_fade_out);
        }

    }
}
