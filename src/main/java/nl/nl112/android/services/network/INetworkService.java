/*
 * Checks whether a URL can be reached and reports the answer through a callback.
 */
package nl.nl112.android.services.network;

import android.content.Context;

public interface INetworkService {
	void isInternetAccessible(Context context, String url, NetworkService.OnInternetAccessibleFinished onInternetAccessibleFinished);
}
