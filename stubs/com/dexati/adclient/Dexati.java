/*
 * Stand-in for the Dexati ad client, which is an outside ad service and is not rebuilt here. It
 * shows no ads and never asks for an end ad: endAd stays false unless a test sets it.
 */
package com.dexati.adclient;

import android.content.Context;

public class Dexati {

	/** Whether Back on the start screen should show the end ad. */
	public static boolean endAd = false;

	public static void initialize(Context context) {
	}
}
