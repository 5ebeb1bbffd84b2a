/*
 * Launcher screen that inflates the tabbed layout and adds a settings item to the menu. On each
 * creation it opens the startup wizard on top for as long as StartupWizardViewModel.isDone reports
 * steps left. That check reads stored preferences, so once the wizard's answers are recorded the
 * main screen opens directly.
 */
package nl.nl112.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import nl.nl112.android.ActivitySettings;
import nl.nl112.android.R;
import nl.nl112.android.views.startupWizard.StartupWizardActivity;
import nl.nl112.android.views.startupWizard.StartupWizardViewModel;

/**
 * The launcher: the pager message list, a settings menu item, and the startup wizard until its
 * steps are done.
 */
public class ActivityMainTabbed extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabbed);

        // This runs on every onCreate, including recreation, so the wizard keeps being started
        // until its steps are stored as done.
        if (!StartupWizardViewModel.isDone(this)) {
            startActivity(new Intent(this, StartupWizardActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_tabbed, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, ActivitySettings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
