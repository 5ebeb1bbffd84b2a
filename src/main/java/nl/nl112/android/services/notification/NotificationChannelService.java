/*
 * Returns the app's notification channel, creating it with high importance on first use.
 */
package nl.nl112.android.services.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.RequiresApi;

import nl.nl112.android.Application112nl;
import nl.nl112.android.R;

/**
 * The app's one notification channel (API 26+). The context is read at call time.
 */
public class NotificationChannelService {

	/**
	 * Android keeps settings per channel id, so a new id would start a new channel.
	 */
	public static final String CHANNEL_ID = "nl112_meldingen";

	@RequiresApi(26)
	public NotificationChannel getOrCreateNotificationChannel() {
		Context context = Application112nl.getContext();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
		// Android keeps a channel once it is created, so the name and importance are set only here
		// on first creation. Later calls return the stored channel as the user left it.
		if (channel == null) {
			channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_full_name), NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}
		return channel;
	}
}
