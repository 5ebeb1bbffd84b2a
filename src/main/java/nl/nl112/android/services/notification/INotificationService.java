/*
 * Shows a NotificationMessage as a notification, optionally as part of a group.
 */
package nl.nl112.android.services.notification;

import android.content.Context;

import nl.nl112.android.services.notification.models.NotificationMessage;

public interface INotificationService {
	void notify(Context context, NotificationMessage message, boolean isGroupNotification);
}
