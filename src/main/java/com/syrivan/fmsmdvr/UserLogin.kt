/*
 * Runs the user sign-in screen: a button click reads the username and password, `validateField`
 * checks them, and only valid input with a network connection reaches `requestForLogin`. That
 * method encrypts both values, sends them through the lazily built `MdvrApiService` on an IO
 * thread, and handles the decrypted reply on the main thread. A successful reply stores the user
 * id in shared preferences and `SessionManager`, then replaces this screen with `HomeActivity`. A
 * second button can switch to `ClientLogin` after the user confirms.
 */
package com.syrivan.fmsmdvr

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.UserLoginModel
import com.syrivan.fmsmdvr.services.SessionManager

import commonclasses.AppUtils

import interfases.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONException
import org.json.JSONObject

class UserLogin : AppCompatActivity(),View.OnClickListener {
    /**
     * Overwritten from the edit fields on every login click, so it always holds the latest typed
     * value.
     */
    private var userName : String = ""
    private var password : String = ""
    private lateinit var appUtils : AppUtils
    private lateinit var session : SessionManager
    private val TAG = UserLogin::class.java.simpleName
    private lateinit var dialog: AlertDialog
    private var disposable : Disposable? = null
    private var isConnected : Boolean ? = false

    /**
     * Built on first access, which is the first login request, so `this` is a fully created
     * activity by then.
     */
    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(true,this,"")
    }

    /**
     * `appUtils`, `session` and `dialog` are lateinit and used by the click handlers, so they must
     * be set here before the listeners are registered below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        appUtils  = AppUtils(this)
        session = SessionManager(this)
        dialog = appUtils.showProgressDialog(this)
        // Stops a tap outside the progress dialog from hiding it while a login call is still
        // pending.
        dialog.setCanceledOnTouchOutside(false)

        title = "InfoLocate 3.0"

        btn_user_login.setOnClickListener(this)
        btn_swithch_to_client.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_user_login->{
                userName = edt_username_login.text.toString()
                password = edt_user_password_login.text.toString()
                Log.d(TAG,userName)
                validateField(userName,password)
            }
            R.id.btn_swithch_to_client->{
                showConfirmationDialog()

            }
        }
    }

    @Throws(JSONException::class)
    fun callUserLoginApi( username: String,  password: String)
    {
        val queue = Volley.newRequestQueue(this)
        val url = appUtils.getSharedPrefernce("baseUrl")
        val jsonBody = JSONObject()
        jsonBody.put("username", username)
        jsonBody.put("password", password)
        val requestBody = jsonBody.toString()
        val stringRequest = object : StringRequest(Request.Method.POST, url,
                Response.Listener<String> { response ->
                    Log.e(TAG,"" + response)
                },
                Response.ErrorListener { error ->
                    Log.e(TAG,"That didn't work!")
                }) {
            // The JSON body with the credentials is what the POST carries.
            override fun getBody() = requestBody.toByteArray()
            override fun getBodyContentType() = "application/json; charset=utf-8"
        }
        queue.add(stringRequest)
    }

    /**
     * Asks the user to confirm before switching to client login; the "no" button only closes the
     * dialog.
     */
    fun showConfirmationDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_to_switch_the_client))
        builder.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            appUtils.setSharedPreference("switchToClient","true")
            val intent: Intent = Intent(this, ClientLogin::class.java)
            // Together with `FLAG_ACTIVITY_NEW_TASK` and the `finish()` call, this keeps the user
            // login screen out of the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }


    /**
     * Checks run in order, and only the first failure shows a toast: empty username, then empty
     * password, then the optional password rules, then connectivity.
     */
    fun validateField(userName:String,password:String){

        // Requires one uppercase letter, one lowercase letter, one digit and one of the listed
        // symbols, with a total length of 10 to 15. For example, "Abcdefgh1!" (10 characters)
        // matches, while "abcdefgh1!" fails only the uppercase lookahead.
        val pwdPattern = Regex("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&+=*_-]).{10,15}$")
        if(userName.length==0){
            appUtils.showToastMessage(getString(R.string.User_name_should_not_be_empty))
        }
        else if(password.length==0){
            appUtils.showToastMessage(getString(R.string.Password_should_not_be_empty))
        }
        else if(session.passwordValidation && (password.length !in 10..15 || !pwdPattern.containsMatchIn(password))) {
            // The outer condition reports that some rule failed, and these branches pick the
            // message. A length problem is reported ahead of a pattern problem.
            if (password.length < 10 || password.length > 15) {
                appUtils.showToastMessage(getString(R.string.Password_must_contain_atleast_10_to_15_characters))
            }
            else if(!pwdPattern.containsMatchIn(password)){
                appUtils.showToastMessage(getString(R.string.Password_must_contain_atleast_One_Upper_Case_character_One_Lower_Case_character_and_One_Special_Character))

            }

        }else{
            isConnected = appUtils.checkInternetConnection(this)
            if(isConnected as Boolean) {
                Log.e(TAG, "USERLOGIN REQUEST USERNAME: " + userName)
                requestForLogin(userName, password)
            }else
                appUtils.showToastMessage(getString(R.string.nointernet))

        }
    }


    /**
     * The network call runs on `Schedulers.io()`, and its result is handled on the main thread
     * because the result handler touches views and starts activities.
     */
    fun requestForLogin(userName:String,password:String){
        val encryptedUsername = Encrypted.encryptData(userName);
        val encryptedPwd = Encrypted.encryptData(password);

        val userLoginModel = UserLoginModel(encryptedUsername,encryptedPwd)
        Log.e(TAG, "USERLOGIN REQUEST USERNAME: " + userName)
        Log.e(TAG, "USERLOGIN REQUEST USERNAME: " + Encrypted.encryptData(userName))

        // Shown before subscribing and dismissed in every result path and in the error path.
        dialog.show()
        // The subscription is stored so that `onDestroy` can dispose it and no callback runs after
        // the screen is gone.
        disposable = mdvrApiServe.requestUserLogin(userLoginModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            var status = Encrypted.decryptData(result.status)
                            // Each response field comes back encrypted and is decrypted with the
                            // same `Encrypted` helper that encoded the request.
                            var message = Encrypted.decryptData(result.message)
                            var isgroupenable = Encrypted.decryptData(result.isgroupenable)
                            val userId = Encrypted.decryptData(result.userid)
                            val ctype = Encrypted.decryptData(result.ctype)

                            Log.d(TAG,"USERLOGIN RESPONSE: "+userId +"  "+status+"  "+message+" "+isgroupenable)

                            if(status!!.equals("failure")){
                                // For language "ja" the server message is replaced by a local
                                // string, so the user sees localized text.
                                if (session.languageId.equals("ja")){
                                    message = getString(R.string.Please_enter_Valid_username_and_password)
                                }
                                appUtils.showToastMessage(message)
                                dialog.dismiss()
                            }else{
                                dialog.dismiss()
                                // These preferences mark the user as logged in for later screens,
                                // alongside `session.userId`.
                                appUtils.setSharedPreference("isUserLogin","true")
                                appUtils.setSharedPreference("userId",userId)
                                appUtils.setSharedPreference("userName",userName)
                                session.userId = userId
                                // This only ever sets the flag to true, so a later login without
                                // "XMIX" keeps whatever value the session already holds.
                                if (ctype != null && ctype.equals("XMIX"))
                                {
                                    session.isXTRAMIX = true;
                                }
                                val intent:Intent = Intent(this,HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        },
                        { error ->
                            Log.e(TAG,"error while  User login = " +error)
                            // Network or parse failures close the progress dialog and show one
                            // generic server error.
                            dialog.dismiss()
                            appUtils.showToastMessage(getString(R.string.server_error))
                        }
                )
    }

    /**
     * Disposing the login subscription drops any reply that arrives after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()

    }


}
