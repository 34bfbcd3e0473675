/*
 * Reports a chosen position as an int through onSelected, returning nothing.
 */
package com.elnobex.ui.news.callback;

public interface IndexCallback {
	public void onSelected (int index);
}
