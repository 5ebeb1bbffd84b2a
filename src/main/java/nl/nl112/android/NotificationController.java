/*
 * Turns pager and news messages into system notifications through the notification service, and
 * cancels them later by id. Pager messages are either posted one by one or, when grouping is on in
 * preferences, share one notification at a fixed id. That grouped notification shows a running
 * count of new messages stored in preferences. The count grows with each batch and only
 * clearGroupedPagerMessageNotification sets it back to zero. News messages get their own
 * notification, with a category that says whether the message must be embedded. A single lazily
 * created instance holds the application context.
 */
package nl.nl112.android;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.nl112.android.data.PreferencesHelper;
import nl.nl112.android.services.ServiceDependencies;
import nl.nl112.android.services.notification.INotificationService;
import nl.nl112.android.services.notification.models.NotificationMessage;
import nl.nl112.android.services_kt.repositories.news.models.NewsMessageViewModel;
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModel;
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModelKt;

import timber.log.Timber;

@SuppressWarnings("ConstantConditions")
public class NotificationController {

    /**
     * Taken from Application112nl at construction, so the first getInstance call must come after
     * that class's onCreate has set it.
     */
    private final Context _context;

    /**
     * One id shared by all grouped pager notifications, so each new grouped notification replaces
     * the previous one.
     */
    private static final int GROUPED_PAGERMESSAGE_NOTIFICATION_ID = Integer.MAX_VALUE - 1;
    private static NotificationController _instance;

    public NotificationController() {
        _context = Application112nl.getContext();
    }

    /**
     * Created on the first call and reused for the rest of the process.
     */
    public static NotificationController getInstance() {
        if (_instance == null) {
            _instance = new NotificationController();
        }
        return _instance;
    }

    public void notifyPagerMessage(PagerMessageViewModel pagerMessageViewModel) {
        List<PagerMessageViewModel> list = new ArrayList<>();
        list.add(pagerMessageViewModel);
        notifyPagerMessages(list);
    }

    public void notifyPagerMessages(List<PagerMessageViewModel> pagerMessageViewModels) {
        Timber.d("notifyPagerMessages()");

        if (PreferencesHelper.getNotificationGrouping(_context)) {
            // The counter is raised before notifyGroup reads it. Example: from 0, a batch of 1
            // makes it 1 and shows that message alone; a following batch of 2 makes it 3 and shows
            // a summary.
            setNewPagerMessageNotificationCounter(getNewPagerMessageNotificationCounter() + pagerMessageViewModels.size());
            notifyGroup(pagerMessageViewModels);
        }
        else {
            for (PagerMessageViewModel vm : pagerMessageViewModels) {
                notifySingle(vm, false);
            }
        }
    }

    public void notifyNewsMessage(NewsMessageViewModel newsMessageViewModel) {
        notifySingle(newsMessageViewModel);
    }

    public void clearGroupedPagerMessageNotification() {
        // Without grouping and with no count left there is no grouped notification or counter to
        // reset.
        if (!PreferencesHelper.getNotificationGrouping(_context) && getNewPagerMessageNotificationCounter() == 0) {
            return;
        }

        Timber.d("clearGroupedPagerMessageNotification");
        setNewPagerMessageNotificationCounter(0L);
        // The counter is reset before the cancel, so the next batch counts from its own size.
        getNotificationManager().cancel(GROUPED_PAGERMESSAGE_NOTIFICATION_ID);
    }

    /**
     * The long id is cast to int, so only its low 32 bits reach the notification manager.
     */
    public void clearNotificationWithId(long notificationId) {
        getNotificationManager().cancel((int)notificationId);
    }

    private void notifySingle(NewsMessageViewModel newsMessageViewModel) {
        Timber.d("notifySingle()");

        INotificationService notificationService = ServiceDependencies.getNotificationService();

        NotificationMessage notificationMessage = new NotificationMessage();

        // More than one image in the message sets the multiple-images flag.
        notificationMessage.setCategory(newsMessageViewModel.getMustEmbed() ? NotificationMessage.Category.NEWS_EMBED : NotificationMessage.Category.NEWS);
        notificationMessage.setId((int)newsMessageViewModel.getId());
        notificationMessage.setNotificationId((int)newsMessageViewModel.getNotificationId());
        notificationMessage.setText(newsMessageViewModel.getAddressText());
        notificationMessage.setTicker(newsMessageViewModel.getTitle());
        notificationMessage.setTitle(newsMessageViewModel.getTitle());
        notificationMessage.setMultipleImages(newsMessageViewModel.getImageList().size() > 1);

        notificationService.notify(_context, notificationMessage, false);
    }

    private void notifySingle(PagerMessageViewModel pagerMessageViewModel, boolean isGroup) {
        Timber.d("notifySingle()");

        INotificationService notificationService = ServiceDependencies.getNotificationService();

        NotificationMessage notificationMessage = new NotificationMessage();

        notificationMessage.setCategory(NotificationMessage.Category.ALERTS);
        // In group mode the fixed group id replaces the message's own id, so the grouped
        // notification is updated in place.
        notificationMessage.setNotificationId(isGroup ? GROUPED_PAGERMESSAGE_NOTIFICATION_ID : (int)pagerMessageViewModel.getNotificationId());
        // The default line is "<service> naar <street/city> ". With the RAW-only preference, the
        // raw message becomes both the title and the text.
        String groepMessage = String.format("%s naar %s ", PagerMessageViewModelKt.getDienst(pagerMessageViewModel), PagerMessageViewModelKt.getStreetCity(pagerMessageViewModel));
        if (PreferencesHelper.getRAWOnly(Application112nl.getContext())) {
            groepMessage = pagerMessageViewModel.getMessage();
        }
        notificationMessage.setTicker(groepMessage);
        notificationMessage.setTitle(groepMessage);
        notificationMessage.setText(PreferencesHelper.getRAWOnly(Application112nl.getContext()) ? pagerMessageViewModel.getMessage() : pagerMessageViewModel.getStrippedMessage());
        notificationService.notify(_context, notificationMessage, isGroup);
    }

    private void notifyGroup(List<PagerMessageViewModel> pagerMessageViewModels) {
        Timber.d("notifyGroup()");

        long unreadMessages = getNewPagerMessageNotificationCounter();

        // A count of exactly 1 shows that message in full under the group id. Any other count
        // shows a summary. Example: count 4 with batch [A] gives the title "4 nieuwe 112
        // meldingen" and the text "o.a. " plus A's line.
        if (unreadMessages == 1) {
            Timber.d("notifyGroup() - Add single");
            notifySingle(pagerMessageViewModels.get(0), true);
        }
        else {
            Timber.d("notifyGroup() - Add multiple");

            INotificationService notificationService = ServiceDependencies.getNotificationService();

            NotificationMessage notificationMessage = new NotificationMessage();

            notificationMessage.setCategory(NotificationMessage.Category.ALERTS);
            notificationMessage.setTitle(unreadMessages + " nieuwe 112 meldingen");
            notificationMessage.setTicker(unreadMessages + " nieuwe 112 meldingen");
            notificationMessage.setText("o.a. " + createGroepMessage(pagerMessageViewModels.get(0)));
            notificationMessage.setNotificationId(GROUPED_PAGERMESSAGE_NOTIFICATION_ID);

            notificationService.notify(_context, notificationMessage, true);
        }
    }

    /**
     * Uses the same rule as the title in notifySingle: the service and street line, or the raw
     * message when RAW-only is set.
     */
    private String createGroepMessage(PagerMessageViewModel pagerMessageViewModel) {
        String groepMessage = String.format("%s naar %s ", PagerMessageViewModelKt.getDienst(pagerMessageViewModel), PagerMessageViewModelKt.getStreetCity(pagerMessageViewModel));

        if (PreferencesHelper.getRAWOnly(Application112nl.getContext())) {
            groepMessage = pagerMessageViewModel.getMessage();
        }

        return groepMessage;
    }

    public void removeNotification(NewsMessageViewModel newsMessageViewModel) {
        getNotificationManager().cancel((int)newsMessageViewModel.getNotificationId());
    }

    private Long getNewPagerMessageNotificationCounter() {
        // Kept in preferences under "nl112_newmessage_count", so the count survives process
        // restarts; it defaults to 0.
        Long retVal = PreferencesHelper.getLong(_context, "nl112_newmessage_count", 0L);
        Timber.d("getNewMessages(), %s", retVal.toString());
        return retVal;
    }

    private void setNewPagerMessageNotificationCounter(Long noNewMessages) {
        Timber.d("setNewPagerMessageNotificationCounter() - %s", noNewMessages.toString());
        PreferencesHelper.setLong(_context, "nl112_newmessage_count", noNewMessages);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
