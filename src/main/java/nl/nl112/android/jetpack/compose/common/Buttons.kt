/*
 * Two Compose buttons: one shows an icon on a coloured circle before its title, the other is a
 * plain text button.
 */
package nl.nl112.android.jetpack.compose.common

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

// A button with its icon on a round background of iconBgColor, followed by the title.
@Composable
fun SNIconButton(title: String, @DrawableRes iconId: Int, iconBgColor: Color, onClick: () -> Unit) {
    Button(onClick = onClick) {
        // The icon has no content description because the title text labels the button. tint
        // Unspecified keeps the drawable's own colours. Modifier order decides the look: size
        // makes a 28dp box, background paints the circle over all of it, and 6dp padding then
        // leaves a 16dp icon inside.
        Icon(
            painterResource(iconId), null, tint = Color.Unspecified,
            modifier = Modifier.size(28.dp).background(iconBgColor, CircleShape).padding(6.dp)
        )
        // 8dp gap between the icon and the title.
        Spacer(Modifier.width(8.dp))
        Text(title)
    }
}

// A plain text button.
@Composable
fun SNClearButton(title: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(title) }
}
