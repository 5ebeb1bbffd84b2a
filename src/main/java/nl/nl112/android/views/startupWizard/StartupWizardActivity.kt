/*
 * Runs a startup wizard that asks first for location and then, on Android 13 and later, for
 * notification permission, and closes itself once both steps are through. The activity owns the
 * permission launchers and the view model, while the composable reads two LiveData flags from the
 * model and picks a screen from them. A tap on either button starts the system permission dialog.
 * Its callback sets the matching flag to true, and the new value recomposes the wizard onto the
 * next step. The steps run in a fixed order, because the push screen is only reached once the
 * location flag is no longer false.
 */
package nl.nl112.android.views.startupWizard

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import nl.nl112.android.R
import nl.nl112.android.jetpack.compose.common.AppBar
import nl.nl112.android.jetpack.compose.ui.theme.Nl112Theme

class StartupWizardActivity : ComponentActivity() {
    // Built with this activity's own application (the default factory keeps the first one in a static).
    private val model: StartupWizardViewModel by viewModels {
        viewModelFactory { initializer { StartupWizardViewModel(application) } }
    }

    // Whatever the answer, the step counts as requested and the wizard moves on.
    private val askLocation = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        model.locationPermissionRequested.value = true
    }
    private val askPush = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        model.pushPermissionRequested.value = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Nl112Theme {
                // The activity itself is passed so the composable can hand it to the app bar, read
                // its strings and finish it when the wizard is done.
                StartupWizard(this, model,
                    onClickLocationPermissionNext = { askLocation.launch(arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) },
                    onClickPushPermissionNext = { askPush.launch(Manifest.permission.POST_NOTIFICATIONS) })
            }
        }
    }
}

@Composable
fun StartupWizard(
    activity: StartupWizardActivity?,
    model: StartupWizardViewModel = StartupWizardViewModel(activity!!.application),
    onClickLocationPermissionNext: () -> Unit,
    onClickPushPermissionNext: () -> Unit
) {
    // Observing the flags as Compose state makes each flag change trigger recomposition, and that
    // is what moves the wizard forward.
    val isLocationPermissionRequestedState = model.locationPermissionRequested.observeAsState()
    val isPushPermissionRequestedState = model.pushPermissionRequested.observeAsState()

    Scaffold(
        topBar = { AppBar(activity!!,
            activity.getString(R.string.app_full_name),) },
    ) { contentPadding ->
        // Screen content
        Surface(
            modifier = Modifier.fillMaxSize().padding(contentPadding),
            color = MaterialTheme.colors.background
        ) {
            // Only an explicit false shows a step: a null flag fails the == false test, so the
            // branch chain treats an unset flag like a completed step.
            if (isLocationPermissionRequestedState.value == false) {
                LocationPermissionWizardScreen(onClickNext = { onClickLocationPermissionNext() })
            }

            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isPushPermissionRequestedState.value == false) {
                // This step only exists from API 33 (TIRAMISU), where POST_NOTIFICATIONS is a
                // runtime permission. On older devices the wizard goes straight from location to
                // the end.
                PushPermissionWizardScreen(onClickNext = { onClickPushPermissionNext() })
            }

            else {
                // Reached when location is done and push is done or does not apply, for example
                // location true with push still false on API 32.
                activity!!.finish()
            }
        }
    }
}

@Composable
fun LocationPermissionWizardScreen(onClickNext: () -> Unit) {
    // Skip is wired to the same callback as Next, so skipping still launches the permission
    // request and marks the step as asked.
    WizardScreen(
        """### Locatie

De app wil graag toegang tot je locatie. Hiermee zorgen we dat je alle **berichten uit je eigen omgeving** op je toestel ontvangt.

We gebruiken je locatie voor geen ander doel. Je locatie wordt **niet gedeeld** met 
andere partijen en wordt altijd **anoniem bewaard**.""",
        imageResourceId = R.drawable.location,
        onClickNext = { onClickNext() },
        onClickSkip = { onClickNext() }
    )
}

@Composable
fun PushPermissionWizardScreen(onClickNext: () -> Unit) {
    WizardScreen(
        """### Pushberichten

Als er een **incident** in jouw buurt is dan sturen we je direct, binnen **een paar seconden** 
een push melding.

We sturen je alleen P2000- en nieuwsberichten. Je kunt wat je ontvangt 
gedetailleerd instellen via de **instellingen** van de app.

Achteraf kun je push meldingen **gemakkelijk aanpassen** of uitzetten.""",
        imageResourceId = R.drawable.push_messages,
        onClickNext = { onClickNext() },
        onClickSkip = { onClickNext() }
    )
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    Nl112Theme {
        StartupWizard(
            activity = null,
            onClickLocationPermissionNext = {},
            onClickPushPermissionNext = {}
        )

    }
}
