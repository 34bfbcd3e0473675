/*
 * Broadcast receiver that accepts any intent delivered to it and does nothing with it.
 */
package com.elnobex.core.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GPBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
