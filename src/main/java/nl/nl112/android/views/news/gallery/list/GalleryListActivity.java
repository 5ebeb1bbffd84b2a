package nl.nl112.android.views.news.gallery.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;

import nl.nl112.android.R;
import nl.nl112.android.services_kt.DependenciesKt;
import nl.nl112.android.services_kt.repositories.news.models.NewsMessageViewModel;
import nl.nl112.android.util.widgets.DynamicImageView;

import timber.log.Timber;

/**
 * Shows the images of one news message below each other, each at full width.
 */
public class GalleryListActivity extends AppCompatActivity {

    public static void fillCallingIntent(Intent intent, Long databaseId) {
        intent.putExtra("nl.nl112.android.newsmessage.id", (long) databaseId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_list);

        NewsMessageViewModel news = null;
        try {
            news = DependenciesKt.INSTANCE.getNewsRepository().getSingleBlocking(getIntent().getLongExtra("nl.nl112.android.newsmessage.id", 0));
        } catch (SQLException e) {
            Timber.e(e, "Failed to load news message");
        }
        if (news == null) {
            Toast.makeText(this, "Dit 112 nieuwsbericht is inmiddels verwijderd.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        LinearLayout list = (LinearLayout) findViewById(R.id.gallery_list);
        for (String url : news.getImageList()) {
            DynamicImageView imageView = new DynamicImageView(this, null);
            list.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }
}
