/*
 * Delivers the outcome of one connectivity check as a single boolean.
 */
package com.lorvimex.androidplugin.utils;

/**
 * Called by CheckInternetConnectionTask on the UI thread with the answer of the check.
 */
public interface IFinishCheckInternet {
	public void checkInternetComplete(boolean isConnected);
}
