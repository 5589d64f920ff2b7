package interfases

/**
 * Lets the video adapter tell its screen to close the loading dialog; true means dismiss it.
 */
interface onDialogDismiss {
    fun dismissDialog(isDismiss: Boolean)
}
