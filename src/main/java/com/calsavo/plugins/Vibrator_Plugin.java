/*
 * Starts or cancels a patterned vibration through the vibrator service fetched from the given
 * activity.
 */
package com.calsavo.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class Vibrator_Plugin {

	
	public static void vibrate_start(Activity act, long[] pattern, int repeat) {
		Vibrator vibe =( Vibrator ) act.getSystemService( Context.VIBRATOR_SERVICE );
		// Repeat is the index in pattern to loop from; -1 plays the pattern once.
		vibe.vibrate( pattern, repeat );
	}
	
	
	public static void vibrate_stop(Activity act) {
		Vibrator vibe =( Vibrator ) act.getSystemService( Context.VIBRATOR_SERVICE );
		vibe.cancel();
	}
}
