package commonclasses

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.syrivan.fmsmdvr.R

/**
 * Small helpers shared by the screens: connectivity check, toasts, the loading dialog, and the
 * app's stored values. The store is the default shared preferences, the same file AlertDialogs
 * wipes to sign out.
 */
class AppUtils(private var context: Context) {
    private val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * True when the device has an active network that is connected.
     */
    fun checkInternetConnection(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }

    fun showToastMessage(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds the loading dialog without showing it; callers show and dismiss it around each
     * request. Back does not cancel it, only the request callbacks close it.
     */
    fun showProgressDialog(context: Context): AlertDialog {
        return AlertDialog.Builder(context)
            .setView(R.layout.layout_loading_dialog)
            .setCancelable(false)
            .create()
    }

    /**
     * The stored text for key, or "" when none is stored.
     */
    fun getSharedPrefernce(key: String): String {
        return sp.getString(key, "") ?: ""
    }

    fun setSharedPreference(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    /**
     * Removes every stored value, as signing out does.
     */
    fun clearSharedPreference() {
        sp.edit().clear().apply()
    }

    fun clearIndividualSharedPrefreence(key: String) {
        sp.edit().remove(key).apply()
    }

    /**
     * A copy of the stored set for key (empty when none), so changing it does not touch the store.
     */
    fun getSharedPrefernceList(key: String): Set<String> {
        return HashSet(sp.getStringSet(key, null) ?: emptySet<String>())
    }

    /**
     * Stores a copy of value, so later changes to the caller's set are not picked up unsaved.
     */
    fun setSharedPreferenceList(key: String, value: Set<String>) {
        sp.edit().putStringSet(key, HashSet(value)).apply()
    }
}
