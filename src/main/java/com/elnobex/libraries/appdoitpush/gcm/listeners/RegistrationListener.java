/*
 * Callback that hands a listener a new registration token string.
 */
package com.elnobex.libraries.appdoitpush.gcm.listeners;

public interface RegistrationListener {

	public void onRegistration(String newRegistrationToken);

}
