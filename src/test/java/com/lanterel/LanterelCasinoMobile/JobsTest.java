/*
 * Runs the app's push and Unity jobs under Robolectric and checks what each one leaves behind.
 * launch installs the push service's package and starts the launcher activity. deliver plays a
 * push-service broadcast and then runs the service that the receiver started. sentToUnity reads
 * the messages that the UnityPlayer stub logs, and posted reads notifications from the shadow
 * NotificationManager by id. Some tests set or read MainActivity's static fields regID and
 * pushIndex directly instead of going through a job.
 */
package com.lanterel.LanterelCasinoMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Vibrator;

import com.calsavo.plugins.Vibrator_Plugin;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

/** The jobs, run as Android and the game run them; Unity's calls are read from the stand-in's log. */
@RunWith( RobolectricTestRunner.class )
public class JobsTest
{
	/** Installs the push service's package and starts the manifest's launcher activity. */
	@SuppressWarnings( "unchecked" )
	static ActivityController<MainActivity> launch( String push ) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication( );
		PackageInfo gsf = new PackageInfo( );
		gsf.packageName = "com.google.android.gsf";
		// The stub GCMRegistrar.checkDevice throws UnsupportedOperationException when this package
		// is missing, so it is installed before the activity starts.
		shadowOf( app.getPackageManager( ) ).installPackage( gsf );
		// The launch intent resolves the manifest's launcher activity, and the given push value
		// rides along as the "push" extra, null included.
		Intent launch = app.getPackageManager( ).getLaunchIntentForPackage( app.getPackageName( ) ).putExtra( "push", push );
		// The class is looked up by name, hence the unchecked cast; setup() takes the activity
		// through create, start and resume.
		return Robolectric.buildActivity( ( Class<MainActivity> )Class.forName( launch.getComponent( ).getClassName( ) ), launch ).setup( );
	}

	/** Plays the push service: broadcasts, then runs the service that the receiver started. */
	@SuppressWarnings( "unchecked" )
	static void deliver( String action, String... extras ) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication( );
		// The category is the app's package name, as the push service's broadcasts carry.
		Intent broadcast = new Intent( "com.google.android.c2dm.intent." + action ).addCategory( app.getPackageName( ) );
		// Extras come as key/value pairs, so ("registration_id", "reg-7") adds one extra; an odd
		// count throws ArrayIndexOutOfBoundsException at extras[i + 1].
		for ( int i = 0; i < extras.length; i += 2 )
			broadcast.putExtra( extras[ i ], extras[ i + 1 ] );
		// Clearing first makes getNextStartedService return the service that this broadcast
		// started, not an earlier one such as launch's REGISTER intent.
		shadowOf( app ).clearStartedServices( );
		app.sendBroadcast( broadcast );
		// Robolectric delivers the broadcast through the main looper, so the receiver's onReceive
		// runs only when the looper is idled.
		ShadowLooper.idleMainLooper( );
		// If no service was started, this is null and the next line throws NullPointerException.
		Intent started = shadowOf( app ).getNextStartedService( );
		// handleIntent runs onHandleIntent synchronously on the test thread, so the job is done
		// when deliver returns.
		Robolectric.buildIntentService( ( Class<IntentService> )Class.forName( started.getComponent( ).getClassName( ) ), started ).create( ).handleIntent( );
	}

	/**
	 * Gives the notification posted under this id, or null if there is none.
	 */
	static Notification posted( int id )
	{
		return shadowOf( RuntimeEnvironment.getApplication( ).getSystemService( NotificationManager.class ) ).getNotification( id );
	}

	/** What reached Unity, waiting a little for the main looper's posts. */
	static List<String> sentToUnity( int expected ) throws Exception
	{
		// Polls up to 200 times at 10 ms, about two seconds, idling the main looper each pass so
		// posted calls run. It stops as soon as the expected count is logged; with 0 it returns at
		// once.
		for ( int i = 0; i < 200 && ShadowLog.getLogsForTag( "UnityPlayer" ).size( ) < expected; i++ )
		{
			Thread.sleep( 10 );
			ShadowLooper.idleMainLooper( );
		}
		// The list holds every UnityPlayer log of the test so far, so callers pass a running
		// total, as in 1 and then 2 in deviceDataGoesToUnityAsJson.
		return ShadowLog.getLogsForTag( "UnityPlayer" ).stream( ).map( l -> l.msg ).collect( Collectors.toList( ) );
	}

	@Test
	public void startRegistersAndKeepsLaunchPush( ) throws Exception
	{
		launch( "5" );
		Intent register = shadowOf( RuntimeEnvironment.getApplication( ) ).getNextStartedService( );
		assertEquals( "com.google.android.c2dm.intent.REGISTER", register.getAction( ) );
		// The sender is the app's placeholder sender id.
		assertEquals( "YOUR_GCM_SENDER_ID", register.getStringExtra( "sender" ) );
		assertEquals( "5", MainActivity.pushIndex );
	}

	@Test
	public void registrationResultsReachTheApp( ) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication( );
		deliver( "REGISTRATION", "registration_id", "reg-7" );
		assertEquals( "reg-7", MainActivity.regID );
		assertEquals( "reg-7", GCMRegistrar.getRegistrationId( app ) );
		deliver( "REGISTRATION", "error", "SERVICE_NOT_AVAILABLE" );
		// The stub clears the stored id on "unregistered" and passes the old one, "reg-7", to
		// onUnregistered, which the log check below relies on.
		deliver( "REGISTRATION", "unregistered", app.getPackageName( ) );
		assertEquals( "", GCMRegistrar.getRegistrationId( app ) );
		// The app logs under its package name as tag.
		String log = ShadowLog.getLogsForTag( app.getPackageName( ) ).toString( );
		assertTrue( log, log.contains( "onError : SERVICE_NOT_AVAILABLE" ) && log.contains( "onUnregistered : reg-7" ) );
	}

	@Test
	public void registrationIdGoesToUnity( ) throws Exception
	{
		// Set directly, with no registration round trip.
		MainActivity.regID = "reg-1";
		launch( null ).get( ).getRegistrationIdForUnity( );
		assertEquals( List.of( "LoginManager.receiveRegID(reg-1)" ), sentToUnity( 1 ) );
	}

	@Test
	public void launchPushGoesToUnityOnce( ) throws Exception
	{
		MainActivity activity = launch( "12" ).get( );
		activity.getPushIndexForUnity( );
		// A second call must add nothing, since exactly one message is expected.
		activity.getPushIndexForUnity( );
		assertEquals( List.of( "DBManager.OnPushGameStart(12)" ), sentToUnity( 1 ) );
	}

	@Test
	public void emptyPushIndexSendsNothing( ) throws Exception
	{
		launch( "" ).get( ).getPushIndexForUnity( );
		assertEquals( List.of( ), sentToUnity( 0 ) );
	}

	@Test
	public void deviceDataGoesToUnityAsJson( ) throws Exception
	{
		MainActivity activity = launch( null ).get( );
		// The log holds a quote, a backslash and a newline, which the expected JSON escapes as \",
		// \\ and \n; the apostrophe stays as is.
		String log = "it's \"bad\"\\\n", sent = "TempPrefabManager.CallAndroidData({\"log\":\"it's \\\"bad\\\"\\\\\\n\", \"network\":\"mobile\", \"os\":\"android_"
				+ Build.VERSION.RELEASE + "\", \"device\":\"" + Build.DEVICE + "\", \"error\":true})";
		activity.getDeviceData( log, true );
		// This waits for the first message before the network changes, so only the second call
		// sees the new state.
		sentToUnity( 1 );
		// With no mobile network info, the second message carries an empty network, as the replace
		// in the assertion shows.
		shadowOf( activity.getSystemService( ConnectivityManager.class ) ).setNetworkInfo( ConnectivityManager.TYPE_MOBILE, null );
		activity.getDeviceData( log, true );
		assertEquals( List.of( sent, sent.replace( "mobile", "" ) ), sentToUnity( 2 ) );
	}

	@Test
	public void messagePostsNotificationThatOpensMainActivity( ) throws Exception
	{
		// The HTML in Title is expected to arrive as plain "Bonus", and Seq 42 serves both as the
		// notification id and as the tap's push extra.
		deliver( "RECEIVE", "Title", "<b>Bonus</b>", "Msg", "Spin now", "Seq", "42" );
		Notification notification = posted( 42 );
		assertEquals( "app_icon", RuntimeEnvironment.getApplication( ).getResources( ).getResourceEntryName( notification.getSmallIcon( ).getResId( ) ) );
		assertEquals( "Bonus", notification.extras.getCharSequence( Notification.EXTRA_TITLE ).toString( ) );
		assertEquals( "Spin now", notification.extras.getCharSequence( Notification.EXTRA_TEXT ).toString( ) );
		assertNull( notification.extras.get( Notification.EXTRA_PICTURE ) );
		// An unreadable image URL must still post the notification, only without a picture.
		deliver( "RECEIVE", "Title", "B", "Msg", "S", "Seq", "41", "ImageUrl", "file:/no.png" );
		assertNotNull( posted( 41 ) );
		// This reads the tap intent of notification 42 from the first delivery.
		Intent tap = shadowOf( notification.contentIntent ).getSavedIntent( );
		assertEquals( MainActivity.class.getName( ), tap.getComponent( ).getClassName( ) );
		assertEquals( "42", tap.getStringExtra( "push" ) );
	}

	@Test
	public void messageWithImageUrlGetsBigPicture( ) throws Exception
	{
		// A local file URI lets the picture load without network.
		String picture = new File( "src/main/res/drawable/app_icon.png" ).toURI( ).toString( );
		deliver( "RECEIVE", "Title", "Bonus", "Msg", "Spin", "Seq", "43", "ImageUrl", picture );
		assertNotNull( posted( 43 ).extras.get( Notification.EXTRA_PICTURE ) );
	}

	@Test
	public void tappedPushWhileRunningGoesToUnity( ) throws Exception
	{
		// A push arriving at a running activity through onNewIntent reaches Unity with no call to
		// getPushIndexForUnity.
		launch( null ).newIntent( new Intent( ).putExtra( "push", "9" ) );
		assertEquals( List.of( "DBManager.OnPushGameStart(9)" ), sentToUnity( 1 ) );
	}

	@Test
	public void vibratesPatternOnceThenStops( ) throws Exception
	{
		MainActivity activity = launch( null ).get( );
		ShadowVibrator vibrator = shadowOf( activity.getSystemService( Vibrator.class ) );
		// The pattern is 0 ms delay, 200 on, 100 off, 200 on; Android's repeat of -1 plays it
		// once.
		Vibrator_Plugin.vibrate_start( activity, new long[] { 0, 200, 100, 200 }, -1 );
		assertTrue( vibrator.isVibrating( ) );
		assertArrayEquals( new long[] { 0, 200, 100, 200 }, vibrator.getPattern( ) );
		assertEquals( -1, vibrator.getRepeat( ) );
		Vibrator_Plugin.vibrate_stop( activity );
		assertFalse( vibrator.isVibrating( ) );
	}
}
