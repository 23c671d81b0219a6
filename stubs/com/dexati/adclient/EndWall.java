/*
 * Stand-in for the Dexati ad client's end ad screen, which is not rebuilt here: an empty
 * Activity.
 */
package com.dexati.adclient;

import android.app.Activity;

public class EndWall extends Activity {
}
