// Stand-in for the Unity engine's player, which is not served: UnitySendMessage writes what it is
// given to the log under the tag "UnityPlayer", so a run shows what reached Unity.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage( String object, String method, String message )
	{
		Log.i( "UnityPlayer", object + "." + method + "(" + message + ")" );
	}
}
