/*
 * Collects a client name and password, checks that both are filled in and that a connection
 * exists, then sends them encrypted to the login endpoint on an IO thread. Each field of the
 * response is decrypted. A "failure" status only shows a toast. Any other status stores the base
 * URL, feature flags, language and device address in shared preferences and the session, then
 * opens UserLogin. The progress dialog is shown before the request and dismissed on every outcome,
 * and the subscription is disposed in onDestroy.
 */
package com.syrivan.fmsmdvr

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.ClientLoginModel
import com.syrivan.fmsmdvr.services.SessionManager
import commonclasses.AppUtils
import interfases.MdvrApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.android.synthetic.main.activity_client_login.*

class ClientLogin : AppCompatActivity(), View.OnClickListener, TextWatcher {
    lateinit var sessionManager: SessionManager
    private lateinit var dialog: AlertDialog
    private lateinit var appUtils: AppUtils
    private var clientName = ""
    private var password = ""
    private val TAG = javaClass.simpleName
    private var disposable: Disposable? = null
    private var observable: Void? = null
    // Built lazily, so the service is first created inside requestForLogin rather than during
    // onCreate.
    val mdvrApiServe by lazy {
        MdvrApiService.create(false, this, "")
    }
    private var isConnected: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_login)
        sessionManager = SessionManager(this)
        appUtils = AppUtils(this)
        // One dialog instance is reused for every request, and touching outside it does not close
        // it, so it stays up until a response or error arrives.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        btn_client_login.setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(view: View?) {
        // Only the login button is handled; clicks from any other view, or a null view, have no
        // effect.
        when (view?.id) {
            R.id.btn_client_login -> {
                clientName = edt_clinet_name_login.text.toString()
                password = edt_client_password_login.text.toString()
                Log.d(TAG, clientName)
                validateField(clientName, password)
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        TODO("not implemented")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        TODO("not implemented")
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        TODO("not implemented")
    }

    // The checks run in order, so an empty name is reported even when the password is also empty,
    // and the network is checked only once both fields have text; for example, ("acme", "") shows
    // the password toast and sends nothing.
    fun validateField(clientName: String, password: String) {
        Log.d(TAG, "" + clientName.length)

        if (clientName.length <= 0) {
            appUtils.showToastMessage(getString(R.string.Client_name_should_not_be_empty))
        } else if (password.length <= 0) {
            appUtils.showToastMessage(getString(R.string.Password_should_not_be_empty))
        } else {
            isConnected = appUtils.checkInternetConnection(this)
            if (isConnected!!) {
                requestForLogin(clientName, password)
            } else {
                appUtils.showToastMessage(getString(R.string.nointernet))
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestForLogin(clientName: String, password: String) {
        // Shown before the call is built so it covers the whole round trip; both the success and
        // the error branch dismiss it.
        dialog.show()
        Log.e(TAG, "CLIENT LOGIN REQUEST: $clientName")

        // The server receives only the encrypted name and password, while the plain values stay in
        // scope for storage after a successful login.
        val finalName = Encrypted.encryptData(clientName)
        val finalPswd = Encrypted.encryptData(password)
        val clientLoginModel = ClientLoginModel(finalName, finalPswd)
        Log.e(TAG, "CLIENT LOGIN REQUEST: $clientName")
        disposable = mdvrApiServe.requestClientLogin(clientLoginModel)
            .subscribeOn(Schedulers.io()) // Send the task to the IO Thread
            .observeOn(AndroidSchedulers.mainThread()) // Callback needs to be executed on main thread
            .subscribe({ result ->
                val finalStatus = Encrypted.decryptData(result.status)
                val finalMesage = Encrypted.decryptData(result.message)
                val finalUrl = Encrypted.decryptData(result.url)
                Log.e(TAG, "URL = $finalUrl")
                val finallngid = Encrypted.decryptData(result.languageid)
                val finalmdvripaddress = Encrypted.decryptData(result.mdvripaddress)
                // The flags arrive as encrypted strings and are parsed as integers. Only 0 and 1
                // change the session below; any other number leaves the stored flag as it was.
                val finalfcmenabled = Encrypted.decryptData(result.fcmenabled).toInt()
                val finalMdvrenabled = Encrypted.decryptData(result.mdvrenabled).toInt()
                val finalpswdValidation = Encrypted.decryptData(result.passwordvalidation).toInt()

                Log.d(TAG, "$finalStatus  $finalMesage $finalUrl")
                Log.e(TAG, "Client Response base baseurl: $finalUrl")
                // Only the exact string "failure" counts as a rejection; any other decrypted
                // status is handled as a success.
                if (finalStatus == "failure") {
                    appUtils.showToastMessage(getString(R.string.Please_enter_valid_clientname_and_password))
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                    appUtils.setSharedPreference("isClientLogin", "true")
                    appUtils.setSharedPreference("baseUrl", finalUrl)
                    if (finalfcmenabled == 0) {
                        sessionManager.fcmEnabled = false
                    } else if (finalfcmenabled == 1) {
                        sessionManager.fcmEnabled = true
                    }
                    // Only "ja" and "en" switch the language; any other id leaves both the session
                    // value and the current locale unchanged.
                    if (finallngid == "ja") {
                        sessionManager.languageId = "ja"
                        setLocale("ja")
                    } else if (finallngid == "en") {
                        sessionManager.languageId = "en"
                        setLocale("en")
                    }
                    // "NA" means no address was sent and is stored as an empty string; every other
                    // value is stored as decrypted.
                    if (finalmdvripaddress == "NA") {
                        sessionManager.mdvripaddress = ""
                    } else {
                        sessionManager.mdvripaddress = finalmdvripaddress
                    }
                    if (finalMdvrenabled == 0) {
                        sessionManager.mdvrEnabled = false
                    } else if (finalMdvrenabled == 1) {
                        sessionManager.mdvrEnabled = true
                    }
                    if (finalpswdValidation == 0) {
                        sessionManager.passwordValidation = false
                    } else if (finalpswdValidation == 1) {
                        sessionManager.passwordValidation = true
                    }
                    appUtils.setSharedPreference("account", clientName)
                    appUtils.setSharedPreference("password", password)
                    appUtils.clearIndividualSharedPrefreence("switchToClient")
                    val intent = Intent(this, UserLogin::class.java)
                    startActivity(intent)
                    // Finishing removes this screen from the back stack, so pressing back in
                    // UserLogin does not return here.
                    finish()
                }
            }, { error ->
                Log.e(TAG, "error while login = ${error.message}")
                // On a network or server error, nothing is stored, and only a generic server-error
                // toast is shown.
                dialog.dismiss()
                appUtils.showToastMessage(getString(R.string.server_error))
            })
    }

    // Changes the shared Resources configuration, so strings loaded afterwards use the new
    // language, while views already on screen keep their text.
    fun setLocale(lang: String) {
        val myLocale = Locale(lang)
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a request that is still in flight, so its callbacks do not run against
        // the dialog and views of a destroyed activity.
        disposable?.dispose()
    }
}
