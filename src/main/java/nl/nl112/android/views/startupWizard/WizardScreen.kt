package nl.nl112.android.views.startupWizard

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import nl.nl112.android.R
import nl.nl112.android.jetpack.compose.common.SNClearButton
import nl.nl112.android.jetpack.compose.common.SNIconButton
import nl.nl112.android.jetpack.compose.ui.theme.Nl112Theme

@Composable
fun WizardScreen(
    markdown: String,
    nextButtonText: String = "Toestaan",
    skipButtonText: String = "Niet toestaan",
    showSkipButton: Boolean = true,
    @DrawableRes drawableId: Int? = null,
    onClickNext: () -> Unit = {},
    onClickSkip: () -> Unit = {},
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colors.background
    ) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
        ) {

        }
    }
}

@Composable
private fun ButtonNext(title: String, onNext: () -> Unit) {
    SNIconButton(
        title = title,
        iconId = R.drawable.v_ic_check,
        iconBgColor = Color(0xFF009900),
        onClick = onNext
    )
}

@Composable
private fun ButtonSkip(title: String, onSkip: () -> Unit) {
    SNClearButton(title, onSkip)
}

@Preview(showBackground = true)
@Composable
fun WizardScreenPreview() {
    Nl112Theme {

    }
}
