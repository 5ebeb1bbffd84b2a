package nl.nl112.android.services.eventhandler;

import nl.nl112.android.services.deviceregistration.DeviceRegistrationService;

/**
 * Passes local events on to the services that act on them.
 */
public class EventHandlerService {
    private final DeviceRegistrationService _deviceRegistrationService = new DeviceRegistrationService();

    /**
     * Settings that decide what is pushed to this device may have changed: register it again.
     */
    public void localDeviceRegistrationSettingsChanged() {
        _deviceRegistrationService.sendRegistration();
    }
}
