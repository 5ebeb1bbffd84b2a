package nl.nl112.android.jetpack.compose.common

import android.app.Activity
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable

// The activity's own action bar is off (NoActionBar theme); this bar shows the title in its place.
@Composable
fun AppBar(@Suppress("UNUSED_PARAMETER") activity: Activity, title: String) {
    TopAppBar(title = { Text(title) })
}
