/*
 * Sends a support e-mail from an activity and provides a message string.
 */
package nl.nl112.android.services.support;

import android.app.Activity;

public interface ISupportService {
	void sendEmail(Activity activity, String message);

	String getMessage();
}
