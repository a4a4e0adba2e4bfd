/*
 * Turns incoming GCM push messages into system notifications and records the device's registration
 * id. Each message's Seq value becomes the notification id, the PendingIntent request code and the
 * "push" extra that MainActivity reads when the notification is tapped. An optional ImageUrl is
 * downloaded into a big-picture style. The registration id is written to the static
 * MainActivity.regID, which the Unity bridge in MainActivity later hands to the game.
 */
package com.lanterel.LanterelCasinoMobile;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

public class GCMIntentService extends GCMBaseIntentService
{
	/**
	 * Handed to the base service constructor; MainActivity registers with the same value.
	 */
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private final String LOG_TAG = "com.lanterel.LanterelCasinoMobile";
	
	public GCMIntentService()
	{
		super( GCM_SENDER_ID );
	}

	@Override
	protected void onError( Context context, String errorId )
	{
		Log.d( LOG_TAG, "onError : " + errorId );
	}

	@Override
	protected void onMessage( Context context, Intent intent )
	{
		Log.d( LOG_TAG, "onMessage!!!!" );
		String strTitle = intent.getStringExtra( "Title" );
		String strMsg = intent.getStringExtra( "Msg" );
		String strPushIndex = intent.getStringExtra( "Seq" );
		String strPushImageUrl = intent.getStringExtra( "ImageUrl" );
		
		Log.d( LOG_TAG, "onMessage - strTitle :: " + strTitle );
		Log.d( LOG_TAG, "onMessage - strPushIndex :: " + strPushIndex );
		Log.d( LOG_TAG, "onMessage - strPushImageUrl :: " + strPushImageUrl );

		// Seq must parse as a decimal int; a missing or non-numeric value throws
		// NumberFormatException here, before the try, so no notification is shown.
		int pushId = Integer.parseInt( strPushIndex );
		Resources res = getResources( );

		// Looks up app_icon by its full resource name; getIdentifier returns 0 when no such
		// drawable exists.
		int appIcon = res.getIdentifier( "com.lanterel.LanterelCasinoMobile:drawable/app_icon", null, null );

		try
		{
			Intent notificationIntent = new Intent( context, MainActivity.class );
			// With CLEAR_TOP and SINGLE_TOP a running MainActivity is reused and receives this
			// intent through onNewIntent instead of onCreate.
			notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			
			// MainActivity reads this raw Seq string as its push index.
			notificationIntent.putExtra( "push", strPushIndex );
			// One request code per push id keeps each tap's own push extra.
			PendingIntent pendingIntent = PendingIntent.getActivity( context, pushId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );

			// Title and message are shown as parsed HTML while the ticker keeps the raw title; the
			// vibrate pattern waits 1000 ms, then vibrates for 1000 ms.
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder( this )
					.setSmallIcon( appIcon )
					.setLargeIcon( BitmapFactory.decodeResource( res, appIcon ) )
					.setTicker( strTitle )
					.setContentTitle(  Html.fromHtml(strTitle) )
					.setContentText( Html.fromHtml(strMsg) )
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setVibrate( new long[] { 1000, 1000 } )
					.setAutoCancel( true );

			
			// A null or empty ImageUrl leaves the plain notification with no expanded style.
			if ( strPushImageUrl == null || strPushImageUrl.equals( "" ) )
			{
				//이미지 없음
			}
			else
			{				
				Log.d( LOG_TAG, "notification connect start" );
				// A failed download only leaves the picture out.
				Bitmap imgBitmap = null;
				try
				{
					URL url = new URL( strPushImageUrl );
					URLConnection conn = url.openConnection( );
					conn.connect( );

					BufferedInputStream bis = new BufferedInputStream( conn.getInputStream( ) );
					// decodeStream returns null when the bytes are not a decodable image, which
					// also leaves the picture out.
					imgBitmap = BitmapFactory.decodeStream( bis );
					bis.close( );
				}
				catch ( Exception e )
				{
					Log.d( LOG_TAG, "notification image Exception :: " + e );
				}
				
				Log.d( LOG_TAG, "notification connect close" );
				NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
				
				style.setBigContentTitle(strTitle);
				style.setSummaryText(strMsg);


				
				// The style is attached even when no bitmap arrived, so the expanded view still
				// shows the raw title and message as summary.
				mBuilder.setStyle(style);
				

				Log.d( LOG_TAG, "notification imgBitmap :: " + imgBitmap );
				if ( imgBitmap != null )
					style.bigPicture( imgBitmap );
			}
			
			mBuilder.setContentIntent( pendingIntent );

			NotificationManager notificationManager = ( NotificationManager )getSystemService( Context.NOTIFICATION_SERVICE );
			
			// Because the id is the Seq number, a later push with the same Seq replaces this
			// notification instead of adding another.
			notificationManager.notify( pushId, mBuilder.build() );
			
			Log.d( LOG_TAG, "notification notify end" );
		}
		catch ( Exception e )
		{
			Log.d( LOG_TAG, "notification Exception :: " + e.toString( ) );
		}

	}

	@Override
	protected void onRegistered( Context context, String registrationId )
	{
		Log.d( LOG_TAG, "onRegistered : " + registrationId );
		// Until this runs, regID keeps its default null.
		MainActivity.regID = registrationId;
	}

	@Override
	protected void onUnregistered( Context context, String registrationId )
	{
		Log.d( LOG_TAG, "onUnregistered : " + registrationId );

	}

}
