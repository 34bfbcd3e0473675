package com.elnobex;

import android.app.IntentService;
import android.content.Intent;

import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.business.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Refreshes the news of every stored category once, then stops itself.
 */
public class UpdateCategoriesNewsService extends IntentService {

    public UpdateCategoriesNewsService() {
        super("UpdateCategoriesNewsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // Waits so that the helper is released only after the update.
            ElnobexContentRepository.updateCategoryNews(this, helper).waitForCompletion();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
