/*
 * Shows one stored news message inside an embedded WebView and offers share, browser, map and
 * street view actions for it. The message id and a source tag arrive as intent extras written by
 * fillCallingIntent. getCurrentNewsMessage loads the message once from the news repository, marks
 * it read and caches it in a field that the button handlers then read directly. onCreate runs in a
 * fixed order: bind the views, call finish with a toast if no message loads, load the URL, set up
 * the notices and ads, then cancel the message's system notification. The delete menu item removes
 * the message after a yes/no dialog and closes the screen.
 */
package nl.nl112.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.sql.SQLException;

import nl.nl112.android.data.DialogAction;
import nl.nl112.android.data.DialogHelper;
import nl.nl112.android.services.ServiceDependencies;
import nl.nl112.android.services_kt.DependenciesKt;
import nl.nl112.android.services_kt.repositories.news.INewsRepository;
import nl.nl112.android.services_kt.repositories.news.models.NewsMessageViewModel;
import nl.nl112.android.services_kt.repositories.news.models.NewsMessageViewModelKt;
import nl.nl112.android.services_kt.string.IStringNormalizer;
import nl.nl112.android.util.AppSettings;

import timber.log.Timber;

@SuppressWarnings("deprecation")
public class ActivityMessageDetailNewsEmbed extends AppCompatActivity {

    private static final String TAG = "nl.nl112.android.ActivityMessageDetailNewsEmbed";

    /**
     * Zero means the id has not been read yet; it is also the default when the extra is missing,
     * so in that case every call reads the intent again.
     */
    private long currentNewsMessageId = 0;
    /**
     * Read lazily by getOpenedFrom and stays null until then, or for good if the extra is absent.
     */
    private String openedFrom;
    /**
     * Cache filled by getCurrentNewsMessage; the button handlers, gotoMap and gotoStreetView read
     * this field directly, so they depend on onCreate having loaded it.
     */
    private NewsMessageViewModel currentNewsMessage;
    private ProgressBar progressBar;
    private WebView webView;

    public static void show(Activity callingActivity, long newsMessageId, String openedFrom) {
        Intent intent = new Intent(callingActivity, ActivityMessageDetailNewsEmbed.class);
        fillCallingIntent(intent, newsMessageId, openedFrom);
        // The caller receives request code 1003 back in its onActivityResult.
        callingActivity.startActivityForResult(intent, 1003);
    }

    /**
     * Writes the same two extra keys that getNewsMessageId and getOpenedFrom read, so any intent
     * built here opens the right message.
     */
    public static void fillCallingIntent(Intent intent, long newsMessageId, String openedFrom) {
        intent.putExtra("nl.nl112.android.newsmessage.id", newsMessageId);
        intent.putExtra("nl.nl112.android.newsmessage.source", openedFrom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_detail_news_embed);

        // Bound before the steps below because updateUi configures both views.
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);

        // This first call triggers the load and marks the message read. finish() does not end
        // onCreate, so the later steps still run; updateUi and deleteNotificationIfExists check
        // for null themselves.
        exitWhenNewsMessageNull();
        updateUi();
        showAds();
        deleteNotificationIfExists();
    }

    /**
     * getCurrentNewsMessage already catches load failures and returns null, so both exits end in
     * the same toast and finish.
     */
    private void exitWhenNewsMessageNull() {
        try {
            if (getCurrentNewsMessage() != null) {
                return;
            }
        } catch (Exception ex) {
            Timber.e(ex, "Failed to load news message");
            Toast.makeText(this, "Dit 112 nieuwsbericht is inmiddels verwijderd.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Toast.makeText(this, "Dit 112 nieuwsbericht is inmiddels verwijderd.", Toast.LENGTH_LONG).show();
        finish();
    }

    private void deleteNotificationIfExists() {
        if (getCurrentNewsMessage() == null) return;
        try {
            // The notification id is stored on the message itself. Any exception from clearing it
            // is swallowed, so opening the message does not fail here.
            NotificationController.getInstance().clearNotificationWithId(getCurrentNewsMessage().getNotificationId());
        }
        catch (Exception e)
        {
        }
    }

    private void updateUi() {
        if (getCurrentNewsMessage() == null) return;

        // The same preference also decides whether showAds shows the JavaScript notice.
        boolean jsEnabled = ServiceDependencies.getUserPreferencesService().isJsEnabled();
        webView.getSettings().setJavaScriptEnabled(jsEnabled);

        // The client's constructor shows the progress bar, and its onPageFinished hides it again.
        WebViewClient webViewClient = new NewsWebViewClient(progressBar);
        webView.setWebViewClient(webViewClient);

        // Loaded only after the client is set, so link handling and the finish callback already go
        // through NewsWebViewClient.
        webView.loadUrl(getCurrentNewsMessage().getUrl());
    }

    private void showAds() {
        TextView commentAboutWebviewAds = findViewById(R.id.comment_about_webview_ads);
        // The ads notice is visible only in the Pro flavor and hidden in every other flavor.
        if (AppSettings.getAppFlavor() == AppSettings.AppFlavor.Pro) {
            commentAboutWebviewAds.setVisibility(View.VISIBLE);
        }
        else {
            commentAboutWebviewAds.setVisibility(View.GONE);
        }

        TextView commentAboutWebviewJs = findViewById(R.id.comment_about_webview_js);
        if (ServiceDependencies.getUserPreferencesService().isJsEnabled()) {
            commentAboutWebviewJs.setVisibility(View.VISIBLE);
        }
        else {
            commentAboutWebviewJs.setVisibility(View.GONE);
        }

        // Everything below runs only when ads are enabled: first an interstitial attempt, then a
        // banner added to DetailAdMobLayout.
        if (!AppSettings.doShowAds()) {
            return;
        }

        AppSettings.adMobInterstitialManagerNews.tryShowInterstitial(this);

        // Create an ad.
        AdView adView = new AdView(this);
        adView.setAdUnitId(AppSettings.GetAdMobBannerId2018());
        // The banner is built in code, so its unit id and size must be set before loadAd is
        // called.
        adView.setAdSize(AdSize.SMART_BANNER);

        LinearLayout adMobLayout = findViewById(R.id.DetailAdMobLayout);
        adMobLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_message_detail_news, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_delete) {
            showDialogDeleteYesNo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDialogDeleteYesNo() {
        // On yes, the message is deleted by id and the screen closes. If the delete throws, the
        // screen stays open and nothing is shown. On no, nothing happens.
        DialogHelper.showDialogYesNo(ActivityMessageDetailNewsEmbed.this, "Verwijderen", "Weet u zeker dat u dit nieuwsbericht wilt verwijderen?", "Ja", "Nee", new DialogAction() {
            @Override
            public void executeAction() {
                try {
                    // If getCurrentNewsMessage returns null here, the resulting exception is
                    // caught by the same block.
                    getNewsRepository().deleteBlocking(getCurrentNewsMessage().getId());
                }
                catch (Exception e) {
                    // not a problem
                    return;
                }
                finish();
            }
        }, new DialogAction() {
            @Override
            public void executeAction() {
                // do nothing
            }
        });
    }

    /**
     * Loads the message on first call and caches it. A null result is not cached, so every later
     * call queries again. A failed load is logged and also gives null.
     */
    private NewsMessageViewModel getCurrentNewsMessage() {

        if (currentNewsMessage == null) {
            try {
                currentNewsMessage = getNewsRepository().getSingleBlocking(getNewsMessageId());
                // setIsRead runs inside the same try, so a failed update is logged like a failed
                // load, but the message already assigned stays cached.
                setIsRead(currentNewsMessage);
            } catch (Exception e) {
                Timber.e(e, "Failed to load news message");
            }
        }

        return currentNewsMessage;
    }

    /**
     * Writes to the repository only when the message is still unread, so repeat views cause no
     * update.
     */
    private void setIsRead(NewsMessageViewModel newsMessage) throws SQLException {
        if (newsMessage == null) return;
        if (newsMessage.isRead()) return;
        newsMessage.setRead(true);
        getNewsRepository().updateBlocking(newsMessage);
    }

    private long getNewsMessageId()
    {
        if (currentNewsMessageId == 0){
            currentNewsMessageId = getIntent().getLongExtra("nl.nl112.android.newsmessage.id", 0);
        }
        return currentNewsMessageId;
    }

    private String getOpenedFrom()
    {
        // A missing extra leaves this null, so the intent is read again on each call.
        if (openedFrom == null) {
            openedFrom = getIntent().getStringExtra("nl.nl112.android.newsmessage.source");
        }
        return openedFrom;
    }

    public void btnShareClick(View view) {
        // The subject has the form "<app name>: <city> - <title without location>". The body lists
        // the URL, the body text with HTML tags removed by the string normalizer, the source, and
        // a line naming the app.
        String subject = String.format("%s: %s - %s", AppSettings.getApplicationName(), currentNewsMessage.getCity(), NewsMessageViewModelKt.getTitleWithoutLocation(currentNewsMessage));
        String body = String.format("%s\r\n%s\r\n\r\nBron: %s\r\n\r\nVia de %s Android app: https://play.google.com/store/apps/details?id=%s", currentNewsMessage.getUrl(), getStringNormalizer().removeHtmlTags(currentNewsMessage.getBody(), 200), currentNewsMessage.getBron(), AppSettings.getApplicationName(), AppSettings.getPackageName());
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(sharingIntent, "Deel met je vrienden"));
    }

    /**
     * Opens the message URL in whatever app handles ACTION_VIEW; btnLinkDesktop does exactly the
     * same.
     */
    public void btnLinkMobile(View view) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(currentNewsMessage.getUrl()));
        startActivity(webIntent);
    }

    public void btnLinkDesktop(View view) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(currentNewsMessage.getUrl()));
        startActivity(webIntent);
    }

    public void btnLinkMap(View view) {
        gotoMap();
    }

    public void btnLinkStreetView(View view) {
        gotoStreetView();
    }

    private class NewsWebViewClient extends WebViewClient {

        private final ProgressBar progressBar;

        public NewsWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
            // Made visible at construction, so the bar shows from the first load; only
            // onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the view and returning true keeps link clicks inside this WebView
            // instead of passing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden on the first finished page and not shown again for later navigations, since
            // only the constructor makes it visible.
            progressBar.setVisibility(View.GONE);
        }
    }

    private void gotoMap() {
        // The whole cached message is serialized to JSON and sent to ActivityMap as the
        // "news_item" string extra.
        String newsMessage = new Gson().toJson(currentNewsMessage);

        Intent intent = new Intent(ActivityMessageDetailNewsEmbed.this, ActivityMap.class);
        intent.putExtra("news_item", newsMessage);

        startActivity(intent);
    }

    private void gotoStreetView() {

        double latitude = currentNewsMessage.getLatitude();
        double longitude = currentNewsMessage.getLongitude();

        // The coordinates come straight from the cached message; the street view service decides
        // how to open them.
        ServiceDependencies.streetViewService().openStreetView(this, latitude, longitude);
    }

    private void oldGotoStreetView()
    {
        double latitude = currentNewsMessage.getLatitude();
        double longitude= currentNewsMessage.getLongitude();

        String streetViewUrl = String.format("google.streetview:cbll=%s,%s", latitude, longitude);

        Uri gmmIntentUri = Uri.parse(streetViewUrl);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    /**
     * The repository and the normalizer are fetched from the shared dependency holder on every
     * call rather than stored in the activity.
     */
    private INewsRepository getNewsRepository() {
        return DependenciesKt.INSTANCE.getNewsRepository();
    }

    private IStringNormalizer getStringNormalizer() {
        return DependenciesKt.INSTANCE.getStringNormalizer();
    }
}
