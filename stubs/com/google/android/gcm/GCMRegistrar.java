// Small replacement for the GCM client library, which no registry serves: the members that the app
// calls. It talks to the push service through intents only.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar
{
	static final String SERVICE_PACKAGE = "com.google.android.gsf";

	public static void checkDevice( Context context )
	{
		try
		{
			context.getPackageManager( ).getPackageInfo( SERVICE_PACKAGE, 0 );
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			throw new UnsupportedOperationException( "Device does not have package " + SERVICE_PACKAGE );
		}
	}

	public static void checkManifest( Context context )
	{
		String permission = context.getPackageName( ) + ".permission.C2D_MESSAGE";
		try
		{
			context.getPackageManager( ).getPermissionInfo( permission, 0 );
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			throw new IllegalStateException( "Application does not define permission " + permission );
		}
	}

	public static void register( Context context, String... senderIds )
	{
		Intent intent = new Intent( "com.google.android.c2dm.intent.REGISTER" ).setPackage( SERVICE_PACKAGE );
		intent.putExtra( "app", PendingIntent.getBroadcast( context, 0, new Intent( ), PendingIntent.FLAG_IMMUTABLE ) );
		intent.putExtra( "sender", TextUtils.join( ",", senderIds ) );
		context.startService( intent );
	}

	public static String getRegistrationId( Context context )
	{
		// Returns the stored id as is; the GCM library also drops it and returns an empty string
		// when the app's version changed since it was stored.
		return context.getSharedPreferences( "gcm", Context.MODE_PRIVATE ).getString( "regId", "" );
	}

	static void setRegistrationId( Context context, String regId )
	{
		context.getSharedPreferences( "gcm", Context.MODE_PRIVATE ).edit( ).putString( "regId", regId ).commit( );
	}
}
