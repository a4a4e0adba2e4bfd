// Small replacement for the GCM client library, which no registry serves: dispatches what the push
// service sends to the app's subclass.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService( String... senderIds )
	{
		super( "GCMIntentService-" + TextUtils.join( ",", senderIds ) );
	}

	protected abstract void onRegistered( Context context, String registrationId );

	protected abstract void onUnregistered( Context context, String registrationId );

	protected abstract void onError( Context context, String errorId );

	protected abstract void onMessage( Context context, Intent intent );

	@Override
	protected final void onHandleIntent( Intent intent )
	{
		Context context = getApplicationContext( );
		if ( "com.google.android.c2dm.intent.RECEIVE".equals( intent.getAction( ) ) )
		{
			onMessage( context, intent );
			return;
		}
		String regId = intent.getStringExtra( "registration_id" );
		String error = intent.getStringExtra( "error" );
		if ( regId != null )
		{
			GCMRegistrar.setRegistrationId( context, regId );
			onRegistered( context, regId );
		}
		else if ( error != null )
		{
			// This stub sends every error straight to onError; the GCM library instead retries
			// SERVICE_NOT_AVAILABLE through onRecoverableError.
			onError( context, error );
		}
		else if ( intent.hasExtra( "unregistered" ) )
		{
			String oldId = GCMRegistrar.getRegistrationId( context );
			GCMRegistrar.setRegistrationId( context, "" );
			onUnregistered( context, oldId );
		}
	}
}
