/*
 * Shows one stored news message as text and marks it read. fillCallingIntent writes the id extra
 * that loadOrFinish reads back. loadOrFinish is static and takes any activity, so an activity
 * started with this intent can reuse the lookup and its toast-and-finish for a missing message.
 * onCreate returns at once on null because the activity is already finishing.
 */
package nl.nl112.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import nl.nl112.android.services_kt.DependenciesKt;
import nl.nl112.android.services_kt.repositories.news.INewsRepository;
import nl.nl112.android.services_kt.repositories.news.models.NewsMessageViewModel;

import timber.log.Timber;

/**
 * Shows one news message as text (title, city, body without HTML) and marks it read.
 */
public class ActivityMessageDetailNews extends AppCompatActivity {

    public static void fillCallingIntent(Intent intent, Long databaseId, String openedFrom) {
        // The cast unboxes databaseId, so passing null throws NullPointerException here.
        intent.putExtra("nl.nl112.android.newsmessage.id", (long) databaseId);
        intent.putExtra("nl.nl112.android.newsmessage.source", openedFrom);
    }

    /**
     * The news message that the intent names; when it is gone, says so and finishes the activity (returns null).
     */
    public static NewsMessageViewModel loadOrFinish(Activity activity) {
        NewsMessageViewModel news = null;
        try {
            // A missing id extra gives 0. Any exception from the lookup, including the declared
            // SQLException, is logged and then treated like an absent row.
            news = DependenciesKt.INSTANCE.getNewsRepository().getSingleBlocking(activity.getIntent().getLongExtra("nl.nl112.android.newsmessage.id", 0));
        } catch (Exception e) {
            Timber.e(e, "Failed to load news message");
        }
        if (news == null) {
            Toast.makeText(activity, "Dit 112 nieuwsbericht is inmiddels verwijderd.", Toast.LENGTH_LONG).show();
            activity.finish();
        }
        return news;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail_news);

        INewsRepository repository = DependenciesKt.INSTANCE.getNewsRepository();
        NewsMessageViewModel news = loadOrFinish(this);
        if (news == null) return;

        // Writes only when the flag changes, so reopening a read message touches no row.
        if (!news.isRead()) {
            news.setRead(true);
            repository.updateBlocking(news);
        }

        ((TextView) findViewById(R.id.news_title)).setText(news.getTitle());
        ((TextView) findViewById(R.id.news_city)).setText(news.getCity());
        ((TextView) findViewById(R.id.news_body)).setText(DependenciesKt.INSTANCE.getStringNormalizer().removeHtmlTags(news.getBody(), Integer.MAX_VALUE));
    }
}
