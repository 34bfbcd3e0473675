/*
 * Single no-argument action that a holder runs through execute, returning nothing.
 */
package com.elnobex.ui.news.callback;

public interface Callback {
	public void execute ();
}
