package cat.aat.crowncapssoccer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;

/**
 * The service the push library calls. A new registration id goes to the game server for the saved
 * online user; a pushed message becomes a notification that opens the app, where StartMenu
 * clears it.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		DataLayer d = new DataLayer(context);
		try {
			new InternetConnection().updateRegid(d.getOption("online_username"), d.getOption("online_password"), registrationId);
		} catch (IOException e) {
			// Errors are ignored.
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, StartMenu.class), 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon_notif)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(open)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
	}
}
