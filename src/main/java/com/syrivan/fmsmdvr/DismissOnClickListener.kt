package com.syrivan.fmsmdvr

import android.content.DialogInterface

/* Dismisses the dialog when its button is clicked */
internal object DismissOnClickListener : DialogInterface.OnClickListener {
    /**
     * which is ignored, so every button only dismisses.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
