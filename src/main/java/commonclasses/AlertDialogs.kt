/*
 * Shows a Yes/No confirmation and handles both buttons itself. Yes clears the app's default
 * SharedPreferences, committing synchronously, then opens ClientLogin; No only dismisses the
 * dialog.
 */
package commonclasses

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.syrivan.fmsmdvr.ClientLogin

class AlertDialogs(private var context: Context) : DialogInterface.OnClickListener {
    private var sp: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var flag: String = ""

    init {
        this.sp = PreferenceManager.getDefaultSharedPreferences(context)
        this.editor = sp?.edit()

    }

    fun showAlertDialog(msg: String) {
        val dialog = AlertDialog.Builder(context)
        dialog.run {
            setMessage(msg)
            // Both buttons route to onClick below, which tells them apart by its which argument.
            setPositiveButton("Yes", this@AlertDialogs)
            setNegativeButton("No", this@AlertDialogs)
            show()
        }
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Wipe stored preferences and return to the login screen
                editor?.clear()
                editor?.commit()
                val i = Intent(context, ClientLogin::class.java)
                // NEW_TASK lets startActivity run from a context that is not an Activity;
                // CLEAR_TOP finishes the activities above an existing ClientLogin instead of
                // stacking another one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(i)
            }
            DialogInterface.BUTTON_NEGATIVE -> dialog?.dismiss()
        }
    }

}
