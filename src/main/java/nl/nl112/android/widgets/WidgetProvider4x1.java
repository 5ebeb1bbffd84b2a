/*
 * Shows the latest pager message in a 4x1 home screen widget as a pre-rendered bitmap drawn in an
 * LCD-dot font. refresh asks the system for a standard update of every instance, which reaches
 * onUpdate. onUpdate first attaches the tap-to-open intent and then renders. The custom refresh
 * broadcast renders again for every instance. Each render reads the last message id and that
 * message through blocking repository calls. It lays the text out as four lines of 24 characters
 * on an inflated view, draws that view into a bitmap and pushes it, together with the click
 * intent, to each widget.
 */
package nl.nl112.android.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import nl.nl112.android.R;
import nl.nl112.android.data.PreferencesHelper;
import nl.nl112.android.services_kt.DependenciesKt;
import nl.nl112.android.services_kt.repositories.p2000.IPagerMessageRepository;
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModel;
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModelKt;
import nl.nl112.android.util.FontHelperLCDDot;
import nl.nl112.android.views.ActivityMainTabbed;

import timber.log.Timber;

public class WidgetProvider4x1 extends AppWidgetProvider

{
    private static final String TAG = WidgetProvider4x1.class.getName();

    public static String BROADCAST_WIDGET_4X1_REFRESH = "NL_112_BROADCAST_WIDGET_4X1_REFRESH";
    /**
     * With four text lines, at most 96 characters appear; any text beyond that is dropped.
     */
    public static int CHARACTERS_PER_LINE = 24;

    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE carrying every id of this provider;
     * AppWidgetProvider's own onReceive turns that into an onUpdate call.
     */
    public static void refresh(Context context) {
        Timber.i("refresh");

        Intent intent = new Intent(context.getApplicationContext(),
                WidgetProvider4x1.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x1.class));
        manager.notifyAppWidgetViewDataChanged(ids, android.R.id.list);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        addInteractivity(context, appWidgetManager, appWidgetIds);
        updateWidget4x1(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("onReceive");

        super.onReceive(context, intent);

        // super.onReceive has already dispatched the standard widget actions, so only the custom
        // refresh action triggers the extra render here.
        if (intent.getAction().equals(BROADCAST_WIDGET_4X1_REFRESH)) {
            updateWidget4x1(context);
        }
        else {
            Timber.d("No refresh");
        }
    }

    /**
     * The custom refresh broadcast carries no widget ids, so they are looked up from the manager
     * before rendering.
     */
    private void updateWidget4x1(Context context) {
        ComponentName thisAppWidget = new ComponentName(context, WidgetProvider4x1.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

        updateWidget4x1(context, appWidgetManager, appWidgetIds);
    }

    private void updateWidget4x1(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Timber.d("updateWidget4x1");

        String widgetText = String.format("Hello World!: %s", System.currentTimeMillis());

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // Get the layout for the App Widget
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x1_layout);

            // A failure for one widget, such as a missing message or a repository error, is logged
            // and leaves that widget's previous view in place, while the loop goes on to the next
            // id.
            try {


                // Blocking calls run on the broadcast's thread, and the latest message is fetched
                // again for each widget id.
                Long lastId = getPagerMessageRepository().getLastIdBlocking();

                PagerMessageViewModel pm = getPagerMessageRepository().getSingleBlocked(lastId);

                Bitmap bitmap = null;

                if (PreferencesHelper.getRAWOnly(context)) {
                    bitmap = createBitmap(context, pm.getMessage());
                }
                else {
                    // Produces "service prio: stripped text, address", which is then cut into four
                    // 24-character lines.
                    widgetText = String.format("%s %s: %s, %s",
                            PagerMessageViewModelKt.getDienst(pm),
                            PagerMessageViewModelKt.getPrio(pm),
                            pm.getStrippedMessage(),
                            PagerMessageViewModelKt.getAddress(pm, false));

                    bitmap = createBitmap(context, widgetText);
                }

                remoteViews.setImageViewBitmap(R.id.ivWidgetImage, bitmap);
                // This full update replaces the views from addInteractivity, so it carries the click too.
                remoteViews.setOnClickPendingIntent(R.id.cWidgetContainer, getOpenMainScreenIntent(context));

                // Tell the AppWidgetManager to perform an update on the current App Widget
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            } catch (Exception ex) {
                Timber.e(ex, "updateWidget4x1");
            }

        }
    }

    /**
     * Resolves the repository from the shared DependenciesKt instance on every call.
     */
    private IPagerMessageRepository getPagerMessageRepository() {
        return DependenciesKt.INSTANCE.getPagerMessageRepository();
    }

    /**
     * Splits the message into fixed 24-character slices, one per text line. E.g. a 50-character
     * message gives 0–24, 24–48, 48–50 and an empty fourth line.
     */
    private Bitmap createBitmap(Context context, String message) {
        int[] lineIds = {R.id.tvMessageLine1, R.id.tvMessageLine2, R.id.tvMessageLine3, R.id.tvMessageLine4};

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_4x1_prefab_imageview, null);

        for (int i = 0; i < lineIds.length; i++) {
            TextView textView = view.findViewById(lineIds[i]);
            textView.setTypeface(FontHelperLCDDot.getInstance(context).getTypeface());

            int startIndex = -1;
            int endIndex = -1;

            if (message.length() > (i * CHARACTERS_PER_LINE)) {
                startIndex = i * CHARACTERS_PER_LINE;

                if (message.length() > ((i + 1) * CHARACTERS_PER_LINE)) {
                    endIndex = ((i + 1) * CHARACTERS_PER_LINE);
                } else {
                    endIndex = message.length();
                }
            }
            if (startIndex == -1) {
                textView.setText("");
            } else {
                textView.setText(message.substring(startIndex, endIndex));
            }
        }

        // Generate output
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED lets the view take its natural size, and layout must run
        // before draw or the view would draw at zero size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The bitmap size comes from the measured view; Bitmap.createBitmap throws on a zero width
        // or height, which the caller's catch then logs.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap); view.draw(canvas);

        Timber.d("bitmap: %s x %s", view.getMeasuredWidth(), view.getMeasuredHeight());

        return bitmap;
    }

    /**
     * The same target and request code 0 give one shared PendingIntent for every widget;
     * FLAG_IMMUTABLE states that the system may not alter it.
     */
    private PendingIntent getOpenMainScreenIntent(Context context) {
        Intent i= new Intent(context, ActivityMainTabbed.class);
        return PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Applies a view holding only the click handler to all ids in one call. Because
     * updateAppWidget replaces the whole view, the layout's defaults show until the full render
     * that onUpdate runs next.
     */
    private void addInteractivity(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1_layout);
        views.setOnClickPendingIntent(R.id.cWidgetContainer , getOpenMainScreenIntent(context));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
