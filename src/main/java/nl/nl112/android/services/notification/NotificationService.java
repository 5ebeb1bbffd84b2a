/*
 * Builds and posts system notifications for incoming messages, following user preferences for
 * enabling, LED colour, vibration, ringtone and a night window. notify checks the preferences, and
 * createNotification assembles a NotificationCompat builder with text, a tap intent and alert
 * settings. The result is posted under the message's notification id. The tap intent opens the
 * main tabs for group notifications, or a detail or gallery screen chosen from the message's
 * category and image flag. On Oreo and later the whole notification is dropped at night; earlier
 * versions still show it but leave out sound and vibration.
 */
package nl.nl112.android.services.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.nl112.android.ActivityMessageDetail;
import nl.nl112.android.ActivityMessageDetailNews;
import nl.nl112.android.ActivityMessageDetailNewsEmbed;
import nl.nl112.android.Application112nl;
import nl.nl112.android.R;
import nl.nl112.android.data.PagerMessage;
import nl.nl112.android.data.PreferencesHelper;
import nl.nl112.android.services.ServiceDependencies;
import nl.nl112.android.services.notification.models.NotificationMessage;
import nl.nl112.android.services_kt.repositories.news.INewsRepository;
import nl.nl112.android.services_kt.repositories.news.models.NewsMessageViewModel;
import nl.nl112.android.views.ActivityMainTabbed;
import nl.nl112.android.views.news.gallery.list.GalleryListActivity;

import timber.log.Timber;

public class NotificationService implements INotificationService {

	private INewsRepository _newsRepository;

	public NotificationService(INewsRepository newsRepository) {
		_newsRepository = newsRepository;
	}


	/**
	 * Notify de NotificationManager over een nieuwe notificatie.
	 *
	 * @param message NotificationMessage bevat alle informatie om een notificatie te maken.
	 * @param isGroupNotification boolean Als deze waar is, dan wordt er een groeps-notificatie gemaakt wat
	 *                     inhoud dat de gebruiker naar de openstaande berichten wordt gestuurd.
	 */
	@Override
	public void notify(final Context context, final NotificationMessage message, final boolean isGroupNotification) {
		// Niet doen als deze is uitgeschakeld of als het nacht is
		if (!PreferencesHelper.getNotificationsEnabled(context) || isOreoNacht()) {
			return;
		}

		Notification notification = createNotification(message, isGroupNotification);

		NotificationManager notificationManager = getNotificationManager();
		// Posting again with an id already in use replaces that notification instead of adding a
		// new one.
		notificationManager.notify(message.getNotificationId(), notification);
	}

	private Notification createNotification(final NotificationMessage message, final boolean isGroupNotification) {
		Timber.d("buildNotification() - %s (group=%s): %s", message.getNotificationId(),
				isGroupNotification, message.getText());

		NotificationCompat.Builder builder = getBuilder();
		builder.setSmallIcon(getNotificationIcon());
		builder.setContentTitle(message.getTitle());
		builder.setContentText(message.getText());
		builder.setTicker(message.getTicker());
		builder.setColor(ContextCompat.getColor(Application112nl.getContext(), R.color.colorAccent));
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);

		Intent notificationIntent = getNotificationIntent(message, message.getNotificationId(), isGroupNotification);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(Application112nl.getContext());
		stackBuilder.addNextIntentWithParentStack(notificationIntent);
		// Every notification uses request code 0 with FLAG_UPDATE_CURRENT; the id stored as the
		// intent's data keeps intents for different ids distinct, so a newer notification does not
		// overwrite the tap target of an older one.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(resultPendingIntent);

		setNotificationSettings(builder);

		Notification notification = builder.build();
		// Auto-cancel is set here and also through setAutoCancel in setNotificationSettings, so
		// tapping dismisses the notification.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		if (isLedEnabled()) {
			// Added after build, next to the setLights call, whenever the stored colour is not the
			// off value.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}

		return notification;
	}

	private void setNotificationSettings(NotificationCompat.Builder notificationBuilder) {
		setNotificationLedSettings(notificationBuilder);
		setNotificationVibrationSettings(notificationBuilder);
		setNotificationRingToneSettings(notificationBuilder);
		notificationBuilder.setAutoCancel(true);
	}

	private void setNotificationLedSettings(NotificationCompat.Builder notificationBuilder) {
		String ledBlinkColor = PreferencesHelper.getLedBlinkColor();

		if (isLedEnabled()) {
			// The stored string must be accepted by Color.parseColor, for example "#FF0000", or it
			// throws IllegalArgumentException; the LED is on for 500 ms and then off for 500 ms.
			notificationBuilder.setLights(Color.parseColor(ledBlinkColor), 500, 500);
		}
	}

	private void setNotificationVibrationSettings(NotificationCompat.Builder notificationBuilder) {
		// The pattern alternates wait and vibrate times in milliseconds: start at once, buzz 100,
		// pause 200, buzz 300. It is skipped during the night window, which matters on pre-Oreo
		// devices where the notification is still shown.
		if (PreferencesHelper.getNotificationVibrateEnabled() && !isNacht()) {
			// Voor het vibreren is deze app-permissie noodzakelijk:
			// android.permission.VIBRATE
			notificationBuilder.setVibrate(new long[]{0, 100, 200L, 300L});
		}
	}

	private void setNotificationRingToneSettings(NotificationCompat.Builder notificationBuilder) {
		String ringTone = PreferencesHelper.getNotificationsRingtone();
		// A null or empty ringtone preference means no sound is set; during the night window the
		// sound is left out as well.
		if (ringTone != null && !ringTone.equals("") && !isNacht()) {
			notificationBuilder.setSound(Uri.parse(ringTone));
		}
	}

	/**
	 * Controleer of de Led Notification momenteel is ingeschakeld.
	 *
	 * @return boolean
	 */
	private boolean isLedEnabled() {
		// LEDs count as off only when the stored colour equals this exact string; any other value
		// counts as on and is later passed to Color.parseColor.
		return !PreferencesHelper.getLedBlinkColor().equals("#00000000");
	}

	private Intent getNotificationIntent(NotificationMessage message, long id, boolean isGroup) {
		Intent notificationIntent = new Intent(getContext(), getNotificationIntentActivity(message, isGroup));

		notificationIntent.setData(Uri.parse(String.valueOf(id)));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Group notifications carry no extras. Single ones get a database id derived from the
		// notification id.
		if (!isGroup) {
			if (message.getCategory() == NotificationMessage.Category.NEWS || message.getCategory() == NotificationMessage.Category.NEWS_EMBED) {
				fillNewsIntent(notificationIntent, message, id);
			} else if (message.getCategory() == NotificationMessage.Category.ALERTS) {
				// Alerts convert the notification id through PagerMessage.getDatabaseId before it
				// is passed to the detail screen.
				ActivityMessageDetail.fillCallingIntent(notificationIntent, PagerMessage.getDatabaseId(id), "N");
			}
		}
		return notificationIntent;
	}

	private void fillNewsIntent(Intent intent, NotificationMessage message, long id) {
		Long databaseId = NewsMessageViewModel.Companion.getDatabaseId(id);

		// Uses the same check order as getNotificationIntentActivity, where multiple images win
		// over the category, so the gallery activity gets the gallery extras.
		if (message.isMultipleImages()) {
			GalleryListActivity.fillCallingIntent(intent, databaseId);
		} else if (message.getCategory() == NotificationMessage.Category.NEWS) {
			ActivityMessageDetailNews.fillCallingIntent(intent, databaseId, "N");
		} else if (message.getCategory() == NotificationMessage.Category.NEWS_EMBED) {
			ActivityMessageDetailNewsEmbed.fillCallingIntent(intent, databaseId, "N");
		}

	}

	/**
	 * The order here must stay in step with fillNewsIntent so that the chosen class and its extras
	 * belong to the same screen; every category other than the two news kinds falls through to
	 * ActivityMessageDetail.
	 */
	private Class<?> getNotificationIntentActivity(NotificationMessage message, boolean isGroup) {
		if (isGroup) {
			return ActivityMainTabbed.class;
		}

		if (message.isMultipleImages()) {
			return GalleryListActivity.class;
		} else if (message.getCategory() == NotificationMessage.Category.NEWS) {
			return ActivityMessageDetailNews.class;
		} else if (message.getCategory() == NotificationMessage.Category.NEWS_EMBED) {
			return ActivityMessageDetailNewsEmbed.class;
		}
		else {
			return ActivityMessageDetail.class;
		}
	}

	private NotificationCompat.Builder getBuilder() {
		// From Oreo on, a builder needs a channel id; the channel is fetched or created on every
		// call.
		if (isOreoOrHigher()) {
			Timber.d("getBuilder() - NotificationBuilder >= Oreo notifications");
			return new NotificationCompat.Builder(getContext(),
					ServiceDependencies.getNotificationChannelService().getOrCreateNotificationChannel().getId());
		} else {
			Timber.d("getBuilder() - NotificationBuilder < Oreo notifications");
			return new NotificationCompat.Builder(getContext());
		}
	}

	private Context getContext() {
		return Application112nl.getContext();
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

	}

	private boolean isOreoOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	private boolean isNacht() {
		boolean isNotificationNachtinstellingActief = PreferencesHelper.getNotificationNachtinstellingEnabled(getContext());
		String time1 = PreferencesHelper.getNotificationNachtinstellingStart(getContext());
		String time2 = PreferencesHelper.getNotificationNachtinstellingEnd(getContext());

		Date currentDate = new Date();

		// Both the toggle and the time window must hold; otherwise it logs and returns false.
		if (isNotificationNachtinstellingActief && isNacht(currentDate, time1, time2)) {
			return true;
		}

		Timber.d("isNacht - Geen nachtinstelling");

		return false;
	}

	private boolean isOreoNacht() {
		return isOreoOrHigher() && isNacht();
	}

	private boolean isNacht(Date currentDate, String start, String end) {
		SimpleDateFormat df = new SimpleDateFormat("HHmm", Locale.getDefault());
		// The current local time as a number, so 09:45 becomes 945 after parsing.
		long now = Long.parseLong(df.format(currentDate));

		// Only the minutes are zero-padded: "22:5" gives "22" + "05" = 2205, and "7:00" gives 700,
		// which compares correctly with the unpadded current time.
		long startTime = Long.parseLong(start.split(":")[0] + String.format("%2s", start.split(":")[1]).replace(' ', '0'));
		long endTime = Long.parseLong(end.split(":")[0] + String.format("%2s", end.split(":")[1]).replace(' ', '0'));

		// A start after the end crosses midnight. For 22:05 to 7:00, 23:10 (2310) and 06:30 (630)
		// are night but 12:00 (1200) is not; both ends are inclusive.
		if (startTime <= endTime) {
			return now >= startTime && now <= endTime;
		} else {
			return now >= startTime || now <= endTime;
		}
	}

	private Long getNewPagerMessageNotificationCounter() {
		Long counter = PreferencesHelper.getLong(getContext(), "nl112_newmessage_count", 0L);
		Timber.d("getNewMessages() - %s", counter.toString());
		return counter;
	}

	private int getNotificationIcon() {
		return R.drawable.status_icon;
	}
}
