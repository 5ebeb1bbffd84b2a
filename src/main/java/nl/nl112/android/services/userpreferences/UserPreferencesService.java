/*
 * Reads the news JavaScript setting through PreferencesHelper with the application context, so
 * callers pass no Context.
 */
package nl.nl112.android.services.userpreferences;

import nl.nl112.android.Application112nl;
import nl.nl112.android.data.PreferencesHelper;

public class UserPreferencesService {

    public boolean isJsEnabled() {
        return PreferencesHelper.getJsEnabled(Application112nl.getContext());
    }
}
