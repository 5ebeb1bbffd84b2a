package nl.nl112.android.services.fcm;

import nl.nl112.android.Application112nl;
import nl.nl112.android.data.PreferencesHelper;

public class FcmService {
    /**
     * The stored push token, "" when there is none.
     */
    public String getToken() {
        return PreferencesHelper.getPushToken(Application112nl.getContext());
    }
}
