// Small replacement for the GCM client library, which no registry serves: the manifest's receiver,
// handing the push service's broadcasts to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		intent.setClassName( context, context.getPackageName( ) + ".GCMIntentService" );
		context.startService( intent );
	}
}
