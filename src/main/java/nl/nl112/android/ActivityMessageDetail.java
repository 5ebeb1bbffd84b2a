/*
 * Shows one stored pager message and marks it read. Callers put the database id in the launching
 * intent with fillCallingIntent, and onCreate reads it back under the same key. When the
 * repository finds no row for that id, a toast says the message was removed and the activity
 * finishes before any view is filled.
 */
package nl.nl112.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import nl.nl112.android.services_kt.DependenciesKt;
import nl.nl112.android.services_kt.repositories.p2000.IPagerMessageRepository;
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModel;
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModelKt;

/**
 * Shows one pager message and marks it read.
 */
public class ActivityMessageDetail extends AppCompatActivity {

    /**
     * Writes both extras; this class never reads the source extra.
     */
    public static void fillCallingIntent(Intent intent, long databaseId, String openedFrom) {
        intent.putExtra("nl.nl112.android.pagermessage.id", databaseId);
        intent.putExtra("nl.nl112.android.pagermessage.source", openedFrom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        IPagerMessageRepository repository = DependenciesKt.INSTANCE.getPagerMessageRepository();
        // A missing id extra gives 0. The lookup is a synchronous SQLite query on the calling
        // thread.
        PagerMessageViewModel pm = repository.getSingleBlocked(getIntent().getLongExtra("nl.nl112.android.pagermessage.id", 0));
        if (pm == null) {
            Toast.makeText(this, "Dit P2000 bericht is inmiddels verwijderd.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Writes only when the flag changes, so reopening a read message touches no row.
        if (!pm.isRead()) {
            pm.setRead(true);
            repository.updateBlocking(pm);
        }

        ((TextView) findViewById(R.id.detail_dienst_prio)).setText(PagerMessageViewModelKt.getDienstAndPrio(pm));
        ((TextView) findViewById(R.id.detail_message)).setText(pm.getMessage());
        ((TextView) findViewById(R.id.detail_address)).setText(PagerMessageViewModelKt.getAddress(pm, true));
        ((TextView) findViewById(R.id.detail_age)).setText(DateUtils.getRelativeTimeSpanString(pm.getTimeStampEpochSeconds() * 1000));
    }
}
