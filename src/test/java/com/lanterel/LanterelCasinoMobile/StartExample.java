/*
 * Walks the app's start end to end and prints each step, reusing JobsTest's helpers. It launches
 * with push 7, registers, and delivers a push whose image comes from a local HTTP server. It then
 * calls the three Unity entry points and vibrates once.
 */
package com.lanterel.LanterelCasinoMobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Vibrator;

import com.calsavo.plugins.Vibrator_Plugin;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start, not a test: Android launches the app; the push service and Unity's scripts are played here. */
@RunWith( RobolectricTestRunner.class )
public class StartExample
{
	@Test
	public void run( ) throws Exception
	{
		MainActivity activity = JobsTest.launch( "7" ).get( );
		// Shows the REGISTER intent's extras: the app's PendingIntent and the sender.
		System.out.println( "push service got: " + shadowOf( RuntimeEnvironment.getApplication( ) ).getNextStartedService( ).getExtras( ) );
		JobsTest.deliver( "REGISTRATION", "registration_id", "APA91-example-id" );
		System.out.println( "MainActivity.regID = " + MainActivity.regID );

		byte[] picture = Files.readAllBytes( Path.of( "src/main/res/drawable/app_icon.png" ) );
		// Port 0 lets the system pick a free port on loopback.
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", exchange -> {
			exchange.sendResponseHeaders( 200, picture.length );
			exchange.getResponseBody( ).write( picture );
			exchange.close( );
		} );
		server.start( );
		JobsTest.deliver( "RECEIVE", "Title", "Daily bonus", "Msg", "Come back and spin", "Seq", "8",
				"ImageUrl", "http://127.0.0.1:" + server.getAddress( ).getPort( ) + "/push.png" );
		// Stopping right away is fine, because deliver ran the service synchronously and the image
		// was already fetched.
		server.stop( 0 );
		Notification n = JobsTest.posted( 8 );
		System.out.println( "notification 8: " + n.extras + ", tap: " + shadowOf( n.contentIntent ).getSavedIntent( ).getExtras( ) );

		activity.getRegistrationIdForUnity( );
		activity.getPushIndexForUnity( );
		activity.getDeviceData( "example log", false );
		Vibrator_Plugin.vibrate_start( activity, new long[] { 0, 300 }, -1 );
		System.out.println( "vibrating: " + shadowOf( activity.getSystemService( Vibrator.class ) ).isVibrating( ) );
		Vibrator_Plugin.vibrate_stop( activity );
		// This waits for the three messages from the Unity calls above before printing them.
		JobsTest.sentToUnity( 3 ).forEach( m -> System.out.println( "reached Unity: " + m ) );
	}
}
