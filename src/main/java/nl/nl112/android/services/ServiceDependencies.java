/*
 * Static holder that hands out one shared instance of each app service. Most are built when the
 * class is initialised. The notification service is built on first request with the news
 * repository from DependenciesKt, and that same object is returned after that.
 */
package nl.nl112.android.services;

import nl.nl112.android.services.appsettings.AppSettingsService;
import nl.nl112.android.services.eventhandler.EventHandlerService;
import nl.nl112.android.services.fcm.FcmService;
import nl.nl112.android.services.notification.INotificationService;
import nl.nl112.android.services.notification.NotificationChannelService;
import nl.nl112.android.services.notification.NotificationService;
import nl.nl112.android.services.streetview.StreetViewService;
import nl.nl112.android.services.userpreferences.UserPreferencesService;
import nl.nl112.android.services_kt.DependenciesKt;

/**
 * Hands out one instance of each service. The services read the application context when they
 * are called, not when they are created.
 */
public class ServiceDependencies {

    /**
     * Stays null until getNotificationService fills it.
     */
    private static INotificationService _notificationService;
    /**
     * Built once during class initialisation, which the JVM runs only once, so these need no
     * locking.
     */
    private static final NotificationChannelService _notificationChannelService = new NotificationChannelService();
    private static final UserPreferencesService _userPreferencesService = new UserPreferencesService();
    private static final StreetViewService _streetViewService = new StreetViewService();
    private static final EventHandlerService _eventHandlerService = new EventHandlerService();
    private static final AppSettingsService _appSettingsService = new AppSettingsService();
    private static final FcmService _fcmService = new FcmService();

    /**
     * synchronized makes the null check and the assignment one step, so two threads can't each
     * create an instance.
     */
    public static synchronized INotificationService getNotificationService() {
        if (_notificationService == null) {
            // The news repository is read when this is first called, so DependenciesKt is
            // initialised at that point.
            _notificationService = new NotificationService(DependenciesKt.INSTANCE.getNewsRepository());
        }
        return _notificationService;
    }

    public static NotificationChannelService getNotificationChannelService() {
        return _notificationChannelService;
    }

    public static UserPreferencesService getUserPreferencesService() {
        return _userPreferencesService;
    }

    public static StreetViewService streetViewService() {
        return _streetViewService;
    }

    public static EventHandlerService getEventHandlerService() {
        return _eventHandlerService;
    }

    public static AppSettingsService getAppSettingsService() {
        return _appSettingsService;
    }

    public static FcmService getFcmService() {
        return _fcmService;
    }
}
