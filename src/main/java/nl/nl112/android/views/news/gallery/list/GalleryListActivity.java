/*
 * Lists a news message's images stacked vertically. The caller puts the message's database id into
 * the intent with fillCallingIntent. onCreate loads the message through
 * ActivityMessageDetailNews.loadOrFinish and adds one DynamicImageView per image URL, and the
 * image loader then fills each view asynchronously.
 */
package nl.nl112.android.views.news.gallery.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import nl.nl112.android.ActivityMessageDetailNews;
import nl.nl112.android.R;
import nl.nl112.android.services_kt.repositories.news.models.NewsMessageViewModel;
import nl.nl112.android.util.widgets.DynamicImageView;

/**
 * Shows the images of one news message below each other, each at full width.
 */
public class GalleryListActivity extends AppCompatActivity {

    public static void fillCallingIntent(Intent intent, Long databaseId) {
        // The cast unboxes the Long so the extra is stored as a primitive long, which means a null
        // id throws here.
        intent.putExtra("nl.nl112.android.newsmessage.id", (long) databaseId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_list);

        NewsMessageViewModel news = ActivityMessageDetailNews.loadOrFinish(this);
        // When no message comes back, nothing is added and onCreate returns at this point.
        if (news == null) return;

        LinearLayout list = (LinearLayout) findViewById(R.id.gallery_list);
        for (String url : news.getImageList()) {
            DynamicImageView imageView = new DynamicImageView(this, null);
            // Full width with WRAP_CONTENT height lets each view take its height from the loaded
            // image. In the gallery test, a 40x30 image shown 1080 wide measures 1080x810.
            list.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }
}
