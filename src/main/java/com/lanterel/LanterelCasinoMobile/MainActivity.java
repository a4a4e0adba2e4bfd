/*
 * Hosts the Unity player, registers with GCM on creation and answers calls from the Unity side by
 * sending messages back to named game objects. A push index from a tapped notification arrives
 * either in the launch intent, where it is held until Unity asks through getPushIndexForUnity, or
 * through onNewIntent, where it is forwarded at once. After either delivery the index is reset to
 * "", so each push starts its game once. getDeviceData reports a log line with network, OS and
 * device details as a JSON string.
 */
package com.lanterel.LanterelCasinoMobile;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity
{
	private final String LOG_TAG = "Unity";
	private final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * In a fresh instance this is still null when onCreate checks it, so the register branch is
	 * taken.
	 */
	private String strRegId = null;

	public static String regID;

	public static String pushIndex = "";

	public MainActivity( )
	{

	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		GCMRegistrar.checkDevice( this );

		GCMRegistrar.checkManifest( this );

		if ( strRegId == null || strRegId.equals( "" ) )
		{
			GCMRegistrar.register( this, GCM_SENDER_ID );
			Log.d( LOG_TAG, "Sender Id Regist" );
		}
		else
		{
			Log.d( LOG_TAG, "Registered Sender Id " + strRegId );
		}

		// Registration finishes asynchronously; the id reaches the static regID through
		// GCMIntentService.onRegistered, not through this field.
		strRegId = GCMRegistrar.getRegistrationId( this );
		Log.d( LOG_TAG, "check reg id : " + strRegId );
		
		// Null when the activity was not started from a notification.
		pushIndex = this.getIntent( ).getStringExtra( "push" );
		Log.d( LOG_TAG, "## onCreate - " + pushIndex );
	}
	
	
	public void getRegistrationIdForUnity( )
	{
		Log.d( LOG_TAG, "Call getRegistrationIdForUnity" );
		// Sends null if onRegistered has not yet run.
		UnityPlayer.UnitySendMessage( "LoginManager", "receiveRegID", regID );
	}

	public void getPushIndexForUnity( )
	{
		Log.d( LOG_TAG, "Call getPushIndexForUnity :: " + pushIndex );
		
		if ( pushIndex == null || pushIndex.equals( "" ) )
		{
			
		}
		else
		{
			Log.d( LOG_TAG, "Call getPushIndexForUnity - 1" );
			UnityPlayer.UnitySendMessage( "DBManager", "OnPushGameStart", pushIndex );
			// Cleared after sending so a repeated call does not start the same push game twice.
			pushIndex	= "";

			Log.d( LOG_TAG, "Call getPushIndexForUnity - 2" );
		}
	}
	
	/**
	 * The thread only posts to the UI thread; the JSON is built and sent there.
	 */
	public class SendDeviceThread extends Thread
	{
		public SendDeviceThread(String _log, boolean _isError)
		{
			log = _log;
			isError = _isError;
		}
		
		public String log = "";
		public boolean isError = false;
		
		@Override
		public void run()
		{
			super.run();
			runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					String network = "";
					
					// Wi-Fi wins when both are connected; with neither, network stays "".
					if(wifi.isConnected()) 
					{
					    network = "wifi";
					}
					else if(mobile != null && mobile.isConnected())
					{
						network = "mobile";
					}
					
					// log goes in as a quoted, escaped JSON string.
					log = JSONObject.quote(log);
					String jsonObj = "{";
					jsonObj += "\"log\":" + log;
					jsonObj += ", \"network\":\"" + network + "\"";
					jsonObj += ", \"os\":\"android_" + Build.VERSION.RELEASE + "\"";
					jsonObj += ", \"device\":\"" + Build.DEVICE  + "\"";
					
					// Written as a bare JSON boolean, true or false, not a string.
					jsonObj += ", \"error\":" + isError;
					jsonObj += "}";
					
					// For example, log "ok" on Wi-Fi yields {"log":"ok", "network":"wifi",
					// "os":"android_<release>", "device":"<device>", "error":false}.
					UnityPlayer.UnitySendMessage( "TempPrefabManager", "CallAndroidData", jsonObj );
				}
			});
		}
	}
	
	
	public void getDeviceData(String log, boolean isError)
	{	
		Log.d( LOG_TAG, "Call getDeviceData :: " );
		
		SendDeviceThread thread = new SendDeviceThread(log, isError);
		thread.start();
	}
	
	
	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		
		Log.d( LOG_TAG, "## onNewIntent - " + intent.getStringExtra( "push" ) );
		// Unlike the launch case, the index is forwarded now and cleared, so a later
		// getPushIndexForUnity finds nothing to send.
		pushIndex	= intent.getStringExtra( "push" );
		if ( pushIndex == null || pushIndex.equals( "" ) )
		{
			
		}
		else
		{
			UnityPlayer.UnitySendMessage( "DBManager", "OnPushGameStart", pushIndex );
			pushIndex	= "";
		}
	}
}
