/*
 * Compose UI tests of the startup wizard activity that the rule launches. The first test walks the
 * location step and then the push step, answering each permission request by hand through
 * answer(), and expects the activity to finish with isDone true. The second stores both step keys
 * in the default preferences before launching and expects the activity to finish right away.
 */
package nl.nl112.android.views.startupWizard

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.preference.PreferenceManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StartupWizardActivityTest {
    @get:Rule val rule = createAndroidComposeRule<StartupWizardActivity>()

    // Robolectric records a permission request and answers nothing: answer it here.
    private fun answer(a: StartupWizardActivity, permission: String, result: Int) {
        // The last request is read back from the shadow and answered under its own request code,
        // with the same result for every permission it named.
        val req = shadowOf(a).lastRequestedPermission
        assertTrue(permission in req.requestedPermissions)
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { result })
    }

    @Test fun locationStepThenPushStepThenFinishes() {
        val a = rule.activity
        rule.onNodeWithText("Locatie", substring = true).assertIsDisplayed()
        rule.onNodeWithText("Toestaan").performClick()
        // Even a denied location permission is expected to move the wizard on to the push step.
        answer(a, ACCESS_FINE_LOCATION, PERMISSION_DENIED)
        rule.onNodeWithText("Pushberichten", substring = true).assertIsDisplayed()
        rule.onNodeWithText("Niet toestaan").performClick()
        answer(a, POST_NOTIFICATIONS, PERMISSION_GRANTED)
        // Lets Compose and the activity process the last answer before finishing is checked.
        rule.waitForIdle()
        assertTrue(a.isFinishing && StartupWizardViewModel.isDone(a))
    }

    @Test fun startedAgainAfterBothStepsFinishesAtOnce() {
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
            .putBoolean(StartupWizardViewModel.KEY_LOCATION, true).putBoolean(StartupWizardViewModel.KEY_PUSH, true).commit()
        ActivityScenario.launch(StartupWizardActivity::class.java).use { s -> s.onActivity { assertTrue(it.isFinishing) } }
    }
}
