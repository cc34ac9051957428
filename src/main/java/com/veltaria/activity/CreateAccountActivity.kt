/*
 * Runs one screen that serves as both the register and the login form, with isRegister deciding
 * which fields show and which request the submit button sends. The launching intent's type and
 * IS_REGISTER extras set the starting mode, and the llLoginRegister toggle flips it afterwards.
 * Submitting runs local checks on the EditText contents, then enqueues a Retrofit register or
 * login call. While a call is pending, rlProgress is shown, and each reply or failure hides it and
 * makes llRegister visible again. A register reply with code 0 opens VerifyActivity with the
 * account's details, and a login reply with code 0 stores the user in SessionManagement and opens
 * MainActivity; both then finish this screen.
 */
package com.veltaria.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner

import com.example.ibc.retrofit.RetrofitBuilder
import com.veltaria.R
import com.veltaria.interfaces.LoginCallback
import com.veltaria.interfaces.RegisterCallback
import com.veltaria.interfaces.UploadCallback
import com.veltaria.model.login.LoginEmailSent
import com.veltaria.model.login.LoginResponse
import com.veltaria.model.register.RegisterSent
import com.veltaria.model.register.RegistrationResponse
import com.veltaria.utils.Constants
import com.veltaria.utils.SessionManagement

import java.util.regex.Pattern

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements RegisterCallback, UploadCallback and LoginCallback, whose three overrides at the end
 * only reset the submit button and progress views.
 */
class CreateAccountActivity : AppCompatActivity(), RegisterCallback, UploadCallback, LoginCallback {

    private lateinit var context: Context
    /**
     * True while the register form is shown; the submit handler reads it to pick which checks and
     * which request run, and the llLoginRegister toggle flips it.
     */
    private var isRegister = true
    /**
     * Position and text of the spinner choice; userPrefix is seeded with the first item in
     * setAdapter, updated on every selection, and sent as the prefix by SendInfo.
     */
    var userSelectedIndex: Int = 0
    var userPrefix = ""
    /**
     * Created in initDefine during onCreate, before any click can reach Login, which stores the
     * logged-in user through it.
     */
    lateinit var sessionManagement: SessionManagement

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account)
        supportActionBar!!.hide()
        // Kept so the click lambdas in initAction can pass it to Toast.makeText.
        context = this
        initDefine()
        initAction()
    }

    private fun initDefine() {
        // Any exception from a view lookup is printed and the remaining setup steps are skipped,
        // but the activity stays open.
        try {
            sessionManagement = SessionManagement(this)
            val type = intent.getStringExtra("type")
            // Kotlin's String?.equals treats a missing extra as not equal, so an intent with no
            // type opens in login mode unless IS_REGISTER is true.
            if(type.equals("register"))
            {
                isRegister = getIntent().getBooleanExtra("IS_REGISTER", true)
                findViewById<TextView>(R.id.txt_forget_password).setVisibility(View.GONE)
                findViewById<TextView>(R.id.txt_hint).setVisibility(View.VISIBLE)
            }else
            {
                isRegister = getIntent().getBooleanExtra("IS_REGISTER", false)
                findViewById<TextView>(R.id.txt_forget_password).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.txt_hint).setVisibility(View.GONE)
            }
            // Runs after the branch above and sets the same views again from isRegister, so the
            // final state follows isRegister: type "register" with IS_REGISTER false ends as the
            // login form with the forget-password link visible.
            setLoginRegisterText()
            findViewById<ImageView>(R.id.ivBack).setImageResource(R.drawable.ic_new_back)
            findViewById<ImageView>(R.id.ivBack).setColorFilter(context.getResources().getColor(R.color.colorWhite))
            // The ivBack arrow is hidden here, leaving iv_back_create_account as the visible close
            // control; both finish the activity.
            findViewById<ImageView>(R.id.ivBack).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.iv_back_create_account).setOnClickListener {
                finish()
            }
            findViewById<TextView>(R.id.txt_forget_password).setOnClickListener(View.OnClickListener {
                val intent = Intent(this@CreateAccountActivity, ForgetPasswordActivity::class.java)
                                  startActivity(intent)
            })
            setAdapter()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    // Switches the screen between the register and the login form
    private fun setLoginRegisterText() {
        if (isRegister) {
            findViewById<TextView>(R.id.tvFragmentTitle).setText("Register")
            findViewById<TextView>(R.id.tvDisplayText).setText("Already have an account ?")
            findViewById<TextView>(R.id.tvLoginRegister).setText("Login")
            findViewById<TextView>(R.id.tv1).setText("Register to Save your data !!")
            findViewById<TextView>(R.id.btnRegisterLogin).setText("Register")
            // The spinner, name fields and confirm-password field appear only in register mode,
            // matching the extra fields SendInfo reads.
            findViewById<AppCompatSpinner>(R.id.spinner).setVisibility(View.VISIBLE)
            findViewById<EditText>(R.id.etFirstName).setVisibility(View.VISIBLE)
            findViewById<EditText>(R.id.etLastName).setVisibility(View.VISIBLE)
            findViewById<EditText>(R.id.etcPassword).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.txt_forget_password).setVisibility(View.GONE)
            findViewById<TextView>(R.id.txt_hint).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.btnRegisterLogin).setText("Login")
            findViewById<TextView>(R.id.tvFragmentTitle).setText("Login")
            findViewById<TextView>(R.id.tvDisplayText).setText("Don't have an account ?")
            findViewById<TextView>(R.id.tvLoginRegister).setText("Register Here")
            findViewById<TextView>(R.id.tv1).setText("Sign in with an email if you already registered")
            findViewById<AppCompatSpinner>(R.id.spinner).setVisibility(View.GONE)
            findViewById<EditText>(R.id.etFirstName).setVisibility(View.GONE)
            findViewById<EditText>(R.id.etLastName).setVisibility(View.GONE)
            findViewById<EditText>(R.id.etcPassword).setVisibility(View.GONE)
            findViewById<TextView>(R.id.txt_forget_password).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.txt_hint).setVisibility(View.GONE)
        }
    }

    private fun setAdapter() {
        try {
            // The last entry is a single space, and it is sent as the prefix if the user picks it.
            val items = arrayOf(
                "Dr.","Mr.", "Ms.","Mrs.", "Prof."," "
            )
            val adapter = ArrayAdapter(this,  android.R.layout.simple_spinner_item, items)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            findViewById<AppCompatSpinner>(R.id.spinner).adapter = adapter
            // Set directly so userPrefix holds "Dr." even before the spinner delivers its first
            // selection event.
            userPrefix = adapter.getItem(0)!!
            findViewById<AppCompatSpinner>(R.id.spinner).setSelection(0)
            findViewById<AppCompatSpinner>(R.id.spinner).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                         // For example, picking position 3 sets userPrefix to "Mrs.".
                         userSelectedIndex = position
                         userPrefix = adapter.getItem(userSelectedIndex)!!
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {

                    }
                }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }


    private fun initAction() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        // The submit handler; the branch depends on the current mode, not on the intent extras.
        findViewById<LinearLayout>(R.id.llRegister).setOnClickListener {
            if (isRegister) {
                // Checks run in order and only the first failing one shows a toast; for example,
                // password "abc12" with matching confirm passes the match check, then fails the
                // six-character check.
                if (findViewById<EditText>(R.id.etFirstName).text.toString().length == 0) {
                    Toast.makeText(context, "Enter first name", Toast.LENGTH_LONG).show()
                } else if (findViewById<EditText>(R.id.etLastName).text.toString().length == 0) {
                    Toast.makeText(context, "Enter last name", Toast.LENGTH_LONG).show()
                } else if (findViewById<EditText>(R.id.etEmail).text.toString().length == 0) {
                    Toast.makeText(context, "Enter email address", Toast.LENGTH_LONG).show()
                } else if (findViewById<EditText>(R.id.etPassword).text.toString().length == 0) {
                    Toast.makeText(context, "Enter password", Toast.LENGTH_LONG).show()
                } else if (findViewById<EditText>(R.id.etcPassword).text.toString().length == 0) {
                    Toast.makeText(context, "Enter confirm passowrd", Toast.LENGTH_LONG).show()
                } else if (findViewById<EditText>(R.id.etPassword).text.toString() != findViewById<EditText>(R.id.etcPassword).text.toString()) {
                    Toast.makeText(context, "Password and Confirm password  not match", Toast.LENGTH_LONG).show()
                } else if (findViewById<EditText>(R.id.etPassword).text.toString().length < 6) {
                    Toast.makeText(context, "Minimum six length password required", Toast.LENGTH_LONG).show()
                } else {
                    // RegisterAccount adds an email-format check before any request is sent.
                    RegisterAccount()
                }
            } else {
                if (findViewById<EditText>(R.id.etEmail).text.toString().length == 0) {
                    Toast.makeText(context, "Enter email address", Toast.LENGTH_LONG).show()
                } else if (findViewById<EditText>(R.id.etPassword).text.toString().length == 0) {
                    Toast.makeText(context, "Enter password", Toast.LENGTH_LONG).show()
                } else {
                    // An invisible view takes no clicks, so the button cannot resubmit until a
                    // Login callback makes it visible again.
                    findViewById<LinearLayout>(R.id.llRegister).visibility = View.INVISIBLE
                    Login()
                }
            }
        }
        findViewById<LinearLayout>(R.id.llLoginRegister).setOnClickListener {
            // Only texts and visibility change, so anything already typed into the fields is kept
            // across the switch.
            isRegister = !isRegister
            setLoginRegisterText()
        }
    }

    private fun RegisterAccount() {
        // Passes the raw Editable, and isValidEmail matches it against Patterns.EMAIL_ADDRESS.
        if(isValidEmail(findViewById<EditText>(R.id.etEmail).text)) {
            if(findViewById<EditText>(R.id.etPassword).text.length < 3) {
                Toast.makeText(this,"Password must have atleast 3 characters",Toast.LENGTH_LONG).show()
            } else {
                SendInfo()
            }
        } else {
            Toast.makeText(this,"Invalid Email Address",Toast.LENGTH_LONG).show()
        }
    }

    private fun SendInfo() {
        // The overlay stays up until one of the callbacks below hides it.
        findViewById<RelativeLayout>(R.id.rlProgress).setVisibility(View.VISIBLE)
        val retrievedRetrofitInstance =
            RetrofitBuilder.instance.retrofit
        // Sends Constants.api_key with a RegisterSent built positionally from email, first name,
        // prefix, last name, an empty string, password and confirm password.
        retrievedRetrofitInstance.register(
            Constants.api_key, RegisterSent(findViewById<EditText>(R.id.etEmail).text.toString(),
                findViewById<EditText>(R.id.etFirstName).text.toString(),
                userPrefix, findViewById<EditText>(R.id.etLastName).text.toString(),
                "", findViewById<EditText>(R.id.etPassword).text.toString(),
                findViewById<EditText>(R.id.etcPassword).text.toString()
            )
        ).enqueue(object : Callback<RegistrationResponse> {
            override fun onResponse(
                call: Call<RegistrationResponse>,
                response: Response<RegistrationResponse>
            ) {
                // isSuccessful only means an HTTP 2xx status; the outcome at the app level is read
                // from error.code in the body.
                if (response.isSuccessful) {
                    findViewById<RelativeLayout>(R.id.rlProgress).setVisibility(View.INVISIBLE)
                    findViewById<LinearLayout>(R.id.llRegister).setVisibility(View.VISIBLE)
                    val code = response.body()!!.error.code
                    if (code == 0) {
                        // After registering, VerifyActivity takes the mailed code for the account
                        // in the reply's UserInfo; finish drops the register screen from the back stack.
                        val info = response.body()!!.userInfo
                        val intent = Intent(this@CreateAccountActivity, VerifyActivity::class.java)
                        // String templates turn null fields into the text "null". The extra keys,
                        // spelled as here, must match what VerifyActivity reads.
                        intent.putExtra("UserId", "${info.userId}").putExtra("UserEmail", "${info.email}").putExtra("Prifix", "${info.prefix}").putExtra("FirstName", "${info.firstName}").putExtra("LastName", "${info.lastName}")
                        startActivity(intent)
                        finish()
                    } else if (code == -1) {
                        // Code -1 shows the server's own error message.
                        Toast.makeText(
                            this@CreateAccountActivity,
                            response.body()!!.error.message.toString(),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Any code other than 0 or -1 gets a generic message.
                        Toast.makeText(this@CreateAccountActivity, "Someting went wrong try again latter", Toast.LENGTH_LONG).show()
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.rlProgress).setVisibility(View.INVISIBLE)
                    findViewById<LinearLayout>(R.id.llRegister).setVisibility(View.VISIBLE)
                    // A non-2xx status shows the HTTP reason phrase and logs it.
                    Toast.makeText(this@CreateAccountActivity, "" + response.message(), Toast.LENGTH_SHORT).show()
                    Log.d("response", response.message())
                }
            }

            // Called on a transport or conversion error, where no response is available; the form
            // is restored so the user can retry.
            override fun onFailure(call: Call<RegistrationResponse>, t: Throwable) {
                findViewById<RelativeLayout>(R.id.rlProgress).setVisibility(View.INVISIBLE)
                findViewById<LinearLayout>(R.id.llRegister).setVisibility(View.VISIBLE)
                Toast.makeText(this@CreateAccountActivity, " Please check your internet connection", Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Null or empty input returns false before the matcher runs.
     */
    fun isValidEmail(email: CharSequence?): Boolean {
        return email != null && email.length != 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
    /**
     * Reads etPassword directly instead of taking the password as a parameter.
     */
    fun isValidPassword(): Boolean {
        // At least one digit, lower case, upper case and special character, no whitespace, 4+ characters
        val PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{4,}$"

        val pattern = Pattern.compile(PASSWORD_PATTERN)
        val matcher = pattern.matcher(findViewById<EditText>(R.id.etPassword).getText())
        return matcher.matches()
    }

    /**
     * Unlike SendInfo, the login call sends no API key, only the email and password.
     */
    private fun Login() {
        findViewById<RelativeLayout>(R.id.rlProgress).setVisibility(View.VISIBLE)
        val retrievedRetrofitInstance =
            RetrofitBuilder.instance.retrofit
        retrievedRetrofitInstance.login(
           LoginEmailSent(findViewById<EditText>(R.id.etEmail).text.toString(),
            findViewById<EditText>(R.id.etPassword).text.toString()
            )
        ).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                if (response.isSuccessful) {
                    findViewById<RelativeLayout>(R.id.rlProgress).setVisibility(View.INVISIBLE)
                    findViewById<LinearLayout>(R.id.llRegister).setVisibility(View.VISIBLE)
                    // As in SendInfo, the app-level result is in error.code of a 2xx body.
                    val code = response.body()!!.error.code
                    if (code == 0) {
                        // Puts a period and two spaces between the prefix and the last name, e.g.
                        // prefix "P" or "P." and last name "L" give "P.  L".
                        val userName = response.body()!!.userInfo.prefix?.removeSuffix(".")+".  "+response.body()!!.userInfo.lastName

                        // Stores aspnetUserId with the composed display name, then the separate
                        // prefix, first name and last name.
                        sessionManagement.Save_user_id(response.body()!!.userInfo.aspnetUserId,userName)
                        sessionManagement.Save_user_details(response.body()!!.userInfo.prefix,response.body()!!.userInfo.firstName,response.body()!!.userInfo.lastName)
                        if(response.body()!!.userInfo.emailconfirmed == true)
                        {
                            val intent = Intent(this@CreateAccountActivity, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                            Toast.makeText(this@CreateAccountActivity, "Login Successfully", Toast.LENGTH_LONG).show()
                        }else
                        {
                            val intent = Intent(this@CreateAccountActivity, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                            Toast.makeText(this@CreateAccountActivity, "Login Successfully", Toast.LENGTH_LONG).show()
                        }

                    } else if (code == -1) {
                        Toast.makeText(this@CreateAccountActivity, "Please check your email or password", Toast.LENGTH_LONG).show()
                    }
                    // Logged for every 2xx reply, including codes other than 0 and -1, which show
                    // no toast.
                    Log.d("response", code.toString())
                } else {
                    findViewById<RelativeLayout>(R.id.rlProgress).setVisibility(View.INVISIBLE)
                    findViewById<LinearLayout>(R.id.llRegister).setVisibility(View.VISIBLE)
                    // Non-2xx login replies get a fixed message rather than the HTTP reason
                    // phrase.
                    Toast.makeText(this@CreateAccountActivity, "response not success", Toast.LENGTH_SHORT).show()
                }
            }
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                findViewById<RelativeLayout>(R.id.rlProgress).setVisibility(View.INVISIBLE)
                findViewById<LinearLayout>(R.id.llRegister).setVisibility(View.VISIBLE)
                // Network failure restores the form in the same way as the other failure paths.
                Toast.makeText(this@CreateAccountActivity, "Please check your internet connection", Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Resets the button and overlay whatever isSuccess holds.
     */
    override fun result(isSuccess: Boolean) {
        findViewById<LinearLayout>(R.id.llRegister).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.INVISIBLE
    }

    /**
     * Only a nonzero code restores the form; code 0 leaves the views as they are.
     */
    override fun registerCallback(code: Int) {
        if (code != 0) {
            findViewById<LinearLayout>(R.id.llRegister).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.INVISIBLE
        }
    }

    /**
     * Mirrors registerCallback for the login interface: a nonzero code restores the form.
     */
    override fun loginCallback(code: Int) {
        if (code != 0) {
            findViewById<LinearLayout>(R.id.llRegister).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.INVISIBLE
        }
    }
    /**
     * Calls super, then finish, so back always closes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
