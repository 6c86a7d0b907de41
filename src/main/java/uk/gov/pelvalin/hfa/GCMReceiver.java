/*
 * Receives legacy C2DM/GCM broadcasts. Registration results save or clear the device's GCM id in
 * Settings, while messages of type reportComment from the configured sender become a local
 * broadcast and a status-bar notification. registerDeviceWithGcm starts the registration request,
 * and its answer comes back to onReceive as a REGISTRATION broadcast. The action and extra names
 * are built from the package name when the class loads, so BaseApp must exist by then.
 */
package uk.gov.pelvalin.hfa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.lib2.BaseApp;

public class GCMReceiver extends BroadcastReceiver {
	
	public static final String ACTION_NEW_GCM_NOTIFICATION = BaseApp.getBaseApp().getPackageName() +".ACTION_NEW_GCM_NOTIFICATION";
	public static final String EXTRA_REPORT_ID = BaseApp.getBaseApp().getPackageName() +".EXTRA_REPORT_ID";
	public static final String EXTRA_TOTAL_UNREAD_REPORTS = BaseApp.getBaseApp().getPackageName() +".EXTRA_TOTAL_UNREAD_REPORTS";
	
	public static void registerDeviceWithGcm() {
		
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// The "app" extra carries a PendingIntent that identifies the calling application to the
		// registration service. The "sender" extra names the sender id that later messages must
		// match.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(BaseApp.getBaseApp(), 0, new Intent(), 0) ); // boilerplate
		registrationIntent.putExtra("sender", App.getSettings().getGcmSenderId() );
		registrationIntent.setPackage("com.google.android.gsf");
		BaseApp.getBaseApp().startService(registrationIntent);		
	}
	
	@Override
	public void onReceive( Context context, Intent intent ) {
		if ( "com.google.android.c2dm.intent.REGISTRATION".equals( intent.getAction() ) )
			handleRegistration(intent);
		if ( "com.google.android.c2dm.intent.RECEIVE".equals( intent.getAction() ) )
			handleMessage(context, intent);		
	}

	private void handleMessage(Context context, Intent intent) {
		
		String from = intent.getStringExtra("from");
		// Messages whose "from" differs from the configured sender id, compared ignoring case, are
		// logged and dropped. A missing "from" also fails this check, since equalsIgnoreCase
		// returns false for null.
		if (!App.getSettings().getGcmSenderId().equalsIgnoreCase(from)) {
			BaseApp.log("Ignoring GCM message from "+from );
			return;
		}
		
		BaseApp.log(""+intent.getExtras());
		
		String msg = null;
		int reportId = -1;
		int commentId = -1;
		int totalUnreadMessages = -1;
		
		String type = intent.getStringExtra("type");
		// Only reportComment messages go further; any other type, or none, is dropped without
		// logging.
		if ( !"reportComment".equalsIgnoreCase(type) )
			return;
		
		msg = intent.getStringExtra("message");
		// reportId and badge are required numeric strings: if either is missing or not a number,
		// Integer.parseInt throws. commentId is optional, stays -1 when absent, and is only
		// logged.
		reportId = Integer.parseInt( intent.getStringExtra("reportId"));
		if( intent.getStringExtra("commentId") != null )
			commentId = Integer.parseInt( intent.getStringExtra("commentId"));
		totalUnreadMessages = Integer.parseInt( intent.getStringExtra("badge"));
		
		BaseApp.log("GCM message of type reportComment. reportId = " + reportId + ", commentId = " + commentId + ", badge = " + totalUnreadMessages );
		
		notification(context, msg, totalUnreadMessages, reportId );
	}

	private void notification(Context context, String msg, int totalUnreadMessages, int reportId ) {

		// The unread count is saved first, then broadcast locally so open screens can update, and
		// only after that shown as a notification.
		App.getSettings().setUnreadReportCount(totalUnreadMessages);
		
        Intent intentNewGcmMessage = new Intent( ACTION_NEW_GCM_NOTIFICATION );
        intentNewGcmMessage.putExtra(EXTRA_REPORT_ID, reportId );
        intentNewGcmMessage.putExtra(EXTRA_TOTAL_UNREAD_REPORTS, totalUnreadMessages );
        
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentNewGcmMessage);

        // Notification:
		Intent intentInsideReports = new Intent(context, InsideReports.class);
		intentInsideReports.putExtra(EXTRA_REPORT_ID, reportId );
		intentInsideReports.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		// The request code is the current time modulo 0x7FFFFFFF, which keeps it in int range and
		// gives each notification its own PendingIntent. Without this, an existing one with the
		// same request code could be returned carrying an older report id.
		PendingIntent pendingIntentInsideReports = PendingIntent.getActivity( context, (int)(System.currentTimeMillis()%0x7FFFFFFF), intentInsideReports, 0);

		String notificationFrom = (String.format(App.getApp().getString(R.string.notification_from), App.getApp().getString(R.string.android_app_name)));
		
		@SuppressWarnings("deprecation")
		Notification notification = new NotificationCompat.Builder( context )
            .setContentTitle( App.getApp().getString(R.string.android_app_name) )
            .setContentText( msg )
            .setNumber( totalUnreadMessages )
            .setTicker( notificationFrom )
			.setWhen( System.currentTimeMillis() )
			.setContentIntent(pendingIntentInsideReports)
			.setDefaults( Notification.DEFAULT_SOUND )
			.setAutoCancel(true)
			.setSmallIcon(R.drawable.ic_launcher)
			.getNotification()
			;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		// The report id doubles as the notification id, so a new comment on the same report
		// replaces that report's earlier notification instead of adding another.
		notificationManager.notify( reportId, notification );
		
	}

	private void handleRegistration(Intent intent) {
		
		// The extras are checked in the order error, unregistered, registration_id, and the first
		// one present decides the outcome. An intent with none of them changes nothing.
		String error = intent.getStringExtra("error");
		if( error != null ){
			BaseApp.logError("Registration with GCM failed: "+error);
			return;
		}
		
		String unregistered = intent.getStringExtra("unregistered");
		if( unregistered != null ){
			BaseApp.log("Unregistration with GCM succeeded");
			App.getSettings().setGcmId(null);
			return;
		}
		
		String registrationId = intent.getStringExtra("registration_id");
		if( registrationId != null ){
			BaseApp.log("Registration with GCM succeeded: "+registrationId);
			App.getSettings().setGcmId(registrationId);
			return;
		}
	}
}
