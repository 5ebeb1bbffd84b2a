/*
 * Wraps Compose content in a light Material theme. Its primary, primary variant and secondary
 * colours come from app colour resources; every other colour keeps the lightColors default.
 */
package nl.nl112.android.jetpack.compose.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import nl.nl112.android.R

@Composable
fun Nl112Theme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = lightColors(
            primary = colorResource(R.color.colorPrimary),
            primaryVariant = colorResource(R.color.colorPrimaryDark),
            secondary = colorResource(R.color.colorAccent)
        ),
        content = content
    )
}
