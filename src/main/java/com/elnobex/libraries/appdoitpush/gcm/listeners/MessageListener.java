/*
 * Callback that hands a listener the sender and the extras Bundle of a received message.
 */
package com.elnobex.libraries.appdoitpush.gcm.listeners;

import android.os.Bundle;

public interface MessageListener {

	public void onMessageReceived(String from, Bundle extras);

}
