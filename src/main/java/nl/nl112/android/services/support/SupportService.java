/*
 * Gathers device and app status into a text and offers it to the user for sending to support.
 * sendEmail starts an email intent with the caller's message. When no mail app resolves or
 * starting it fails, it falls back to a plain-text share chooser whose body is getMessage's
 * report. getMessage appends a placeholder line, build properties, then status values read from
 * preferences, the location service, the geocoder and the push token service.
 */
package nl.nl112.android.services.support;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.util.List;

import nl.nl112.android.Application112nl;
import nl.nl112.android.data.LocationHelper;
import nl.nl112.android.data.PreferencesHelper;
import nl.nl112.android.services.ServiceDependencies;
import nl.nl112.android.services.deviceregistration.models.LocationSentToBackend;
import nl.nl112.android.util.AppSettings;

import timber.log.Timber;

public class SupportService implements ISupportService {
	/**
	 * E-mail intent naar de support sturen.
	 *
	 * @param activity Activity Activiteit om de intent vandaan te starten
	 */
	@Override
	public void sendEmail(final Activity activity, final String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setData(Uri.parse("mailto:"));
		intent.setType("message/rfc822");
		// EXTRA_EMAIL takes an array of recipient addresses.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-support.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, "Supportvraag: <uw vraag>");
		intent.putExtra(Intent.EXTRA_TEXT, message);

		try {
			Timber.d("SupportServer() - Start mail intent");

			// If no app can handle the mail intent, or starting it throws, the plain-text fallback runs.
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				Timber.d("SupportServer() - Package manager available start intent");
				activity.startActivity(intent);
			} else {
				sendMailAlternative();
			}
		} catch (Exception e) {
			sendMailAlternative();
		}
	}

	/**
	 * Status als platte tekst versturen via een keuzemenu.
	 */
	private void sendMailAlternative() {
		// The fallback does not carry the caller's message; it sends the generated status report
		// through a chooser so any sharing app can take it.
		Intent i = new Intent(Intent.ACTION_SEND);

		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, AppSettings.getApplicationName() + " Status (voor support@app-support.example)");
		i.putExtra(Intent.EXTRA_TEXT, getMessage());

		try {
			// This starts from the application context rather than an activity, so it needs a new
			// task. Any failure is swallowed and the user sees nothing.
			Application112nl.getContext().startActivity(Intent.createChooser(i, AppSettings.getApplicationName() + " " +
					"Status Versturen").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception ex) {
			// Silent error
		}
	}

	/**
	 * Informatieberichtje voor de support verzamelen.
	 *
	 * @return String
	 */
	@Override
	public String getMessage() {
		// The report has a placeholder line for the user's own text, then device data, a blank
		// line and status data; sendMailAlternative uses it as the whole body.
		StringBuilder statusInfo = new StringBuilder();

		statusInfo.append("<uw bericht>\n\n");

		buildToestelGegevens(statusInfo);

		statusInfo.append("\n\n");

		buildStatusData(statusInfo);

		return statusInfo.toString();
	}

	/**
	 * Toestelgegevens aanvullen aan de bericht-tekst.
	 *
	 * @param appender StringBuilder
	 */
	private void buildToestelGegevens(StringBuilder appender) {
		appender.append("Toestelgegevens\n");
		// These values come straight from android.os.Build and need no permission or I/O.
		appender.append(String.format("Apparaat: %s\n", Build.DEVICE));
		appender.append(String.format("Product: %s\n", Build.PRODUCT));
		appender.append(String.format("Merk: %s\n", Build.BRAND));
		appender.append(String.format("Model: %s\n", Build.MODEL));
		appender.append(String.format("Scherm: %s\n", Build.DISPLAY));
		appender.append(String.format("Hardware: %s\n", Build.HARDWARE));
		appender.append(String.format("Android SDK: %s\n", Build.VERSION.SDK_INT));
		appender.append(String.format("Android Release: %s\n", Build.VERSION.RELEASE));
	}

	private void buildStatusData(StringBuilder appender) {
		appender.append("Statusgegevens\n");
		// Every line is computed when the report is built; the location line may call the
		// Geocoder, which runs synchronously and can block.
		appender.append(String.format("Google Maps: %s\n", LocationHelper.IsGoogleMapsAPIPresent(Application112nl.getContext())));
		appender.append(String.format("Actuele Locatie: %s\n", getDeviceLocation()));
		appender.append(String.format("Act. Loc. bekend bij service: %s\n", getLastDeviceLocationSentToService()));
		appender.append(String.format("GCM Code: %s\n", getGcmRegId()));
		appender.append(String.format("Last Message: %s\n", getLastGcmMessage()));
	}

	/**
	 * Actuele locatie van het toestel, met plaatsnaam als die bekend is.
	 *
	 * @return String
	 */
	private String getDeviceLocation() {
		// Without a known location the report shows Onbekend and the geocoder is not used.
		Location location = ServiceDependencies.getAppSettingsService().getActualLocation();
		if (location == null) {
			return "Onbekend";
		}

		try {
			Geocoder geocoder = new Geocoder(Application112nl.getContext());
			// Asks for at most one address. With a result the line reads locality followed by the
			// coordinates in brackets; with none, or on IOException, only the bracketed
			// coordinates are shown.
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

			if (addresses != null && addresses.size() > 0) {
				return String.format("%s (%s, %s)", addresses.get(0).getLocality(), location.getLatitude(), location.getLongitude());
			} else {
				return String.format("(%s, %s)", location.getLatitude(), location.getLongitude());
			}

		} catch (IOException e) {
			return String.format("(%s, %s)", location.getLatitude(), location.getLongitude());
		}
	}

	private String getLastDeviceLocationSentToService() {
		LocationSentToBackend locationToService = PreferencesHelper.getLastActualLocationSentToService();
		if (locationToService == null) {
			return "Onbekend";
		}

		// The text shown is whatever LocationSentToBackend.toString returns.
		return locationToService.toString();
	}

	private String getGcmRegId() {
		String token = ServiceDependencies.getFcmService().getToken();

		// Only tokens longer than 16 characters are shown, and then only the last 8 after three
		// dots: a 150-character token prints as "..." plus characters 143 to 150. Shorter tokens
		// print Niet beschikbaar.
		if (token.length() > 16) {
			return "..." + token.substring(token.length() - 8);
		}

		return "Niet beschikbaar";
	}

	private String getLastGcmMessage() {
		return PreferencesHelper.getLastGCMMessage();
	}
}
