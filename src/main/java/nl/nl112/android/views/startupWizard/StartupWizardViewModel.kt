package nl.nl112.android.views.startupWizard

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class StartupWizardViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = prefs(application)

    // Start from the stored answers (so the screen shows a step at once); each value set is stored.
    val locationPermissionRequested: MutableLiveData<Boolean> = StoredFlag(prefs, KEY_LOCATION)
    val pushPermissionRequested: MutableLiveData<Boolean> = StoredFlag(prefs, KEY_PUSH)

    private class StoredFlag(val prefs: SharedPreferences, val key: String) :
        MutableLiveData<Boolean>(prefs.getBoolean(key, false)) {
        override fun setValue(value: Boolean?) {
            prefs.edit().putBoolean(key, value == true).apply()
            super.setValue(value)
        }
    }

    companion object {
        const val KEY_LOCATION = "nl112_wizard_location_requested"
        const val KEY_PUSH = "nl112_wizard_push_requested"

        @Suppress("DEPRECATION")
        private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

        // True when the wizard has no step left (the push step exists from Android 13 on).
        @JvmStatic
        fun isDone(context: Context): Boolean = prefs(context).let {
            it.getBoolean(KEY_LOCATION, false) &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || it.getBoolean(KEY_PUSH, false))
        }
    }
}
