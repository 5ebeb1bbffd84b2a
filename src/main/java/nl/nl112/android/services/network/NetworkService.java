/*
 * Checks on a background thread whether a URL answers a HEAD request with HTTP 200, then reports
 * the result on the UI thread. isInternetAccessible packs the URL and callback into an
 * InternetAccessibleInfo and hands it to an AsyncInternetAvailableTask. That task fills in
 * isAccessible in doInBackground and passes it to the callback in onPostExecute. A separate helper
 * tests whether any current network has one of the given types.
 */
package nl.nl112.android.services.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.AsyncTask;

import java.io.EOFException;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

@SuppressWarnings("unused")
public class NetworkService implements INetworkService {
	/**
	 * Called on the UI thread, because onPostExecute invokes it.
	 */
	public interface OnInternetAccessibleFinished {
		void onFinished(boolean isAccessible);
	}

	@Override
	public void isInternetAccessible(final Context context, final String url, final OnInternetAccessibleFinished
			onInternetAccessibleFinished) {
		InternetAccessibleInfo info = new InternetAccessibleInfo();
		info.url = url;
		info.onInternetAccessibleFinished = onInternetAccessibleFinished;

		// Returns at once; the callback fires later, and only if it is non-null.
		new AsyncInternetAvailableTask().execute(info);
	}

	/**
	 * Returns true at the first network whose type equals any of networkTypes; with no types given
	 * or no networks it returns false.
	 */
	private boolean isNetworkConnected(final Context context, final int... networkTypes) {
		for (Network network : getConnectivityManager(context).getAllNetworks()) {
			int netType = getConnectivityManager(context).getNetworkInfo(network).getType();
			for (int networkType : networkTypes) {
				if (netType == networkType) {
					return true;
				}
			}
		}

		return false;
	}

	private ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private class InternetAccessibleInfo {
		public String url;
		public boolean isAccessible;

		public OnInternetAccessibleFinished onInternetAccessibleFinished;
	}


	private static class AsyncInternetAvailableTask extends AsyncTask<InternetAccessibleInfo,Void,
			InternetAccessibleInfo> {
		@Override
		protected InternetAccessibleInfo doInBackground(InternetAccessibleInfo... params) {
			InternetAccessibleInfo info = params[0];

			try {
				// This setting is static, so it applies to every HttpURLConnection created
				// afterwards in the process; a redirect reply is not followed and therefore counts
				// as inaccessible.
				HttpURLConnection.setFollowRedirects(false);
				HttpURLConnection con = (HttpURLConnection) new URL(info.url).openConnection();
				con.setRequestMethod("HEAD");
				con.setRequestProperty("Connection", "close");

				// Only an exact 200 counts; 204, 3xx, 4xx and 5xx all give false.
				info.isAccessible = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
			}
			catch (EOFException ex) {
				Timber.e(ex, "NetworkService() - InternetAccessibleInfo: %s", ex.getMessage());
				// An EOFException counts as accessible, unlike every other exception.
				info.isAccessible = true;
			}
			catch (Exception e) {
				Timber.e(e, "NetworkService() - InternetAccessibleInfo: %s", e.getMessage());
				e.printStackTrace();
				info.isAccessible = false;
			}

			return info;
		}


		@Override
		protected void onPostExecute(InternetAccessibleInfo info) {
			if (info.onInternetAccessibleFinished != null) {
				info.onInternetAccessibleFinished.onFinished(info.isAccessible);
			}
		}
	}

}
