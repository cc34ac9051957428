/*
 * Takes a newly registered user's details from the launching intent, shows the address the code
 * went to, and checks the six-digit code with the server as soon as the pin field is full. The pin
 * goes through Getverify to the verification endpoint. Code 0 stores the user in SessionManagement
 * and opens MainActivity. Code -1 shows the server message and clears the pin. The resend link
 * calls ResendCode for the same user id. Both requests share the rlProgress overlay, shown before
 * each call and hidden in every callback branch.
 */
package com.veltaria.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.ibc.retrofit.RetrofitBuilder
import com.gne.www.lib.OnPinCompletedListener
import com.veltaria.R
import com.veltaria.model.register.RegistrationResponse
import com.veltaria.model.verification.VerificationResponse
import com.veltaria.model.verification.VerificationSend
import com.veltaria.utils.Constants
import com.veltaria.utils.SessionManagement

import kotlinx.android.synthetic.main.activity_verify.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyActivity : AppCompatActivity() {
 lateinit var sessionManagement: SessionManagement
 /**
  * Sent to both endpoints to identify the user; onCreate overwrites the initial value from the
  * intent before any request can run.
  */
 var User_id =" "
    var User_email =""
    var User_prifix =""
    var User_firstName =""
    var User_lastName =""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify)
        sessionManagement= SessionManagement(this)
         // All five extras are required: !! throws a NullPointerException if the launching intent
         // lacks UserId, UserEmail, Prifix, FirstName or LastName.
         User_id= intent.getStringExtra("UserId")!!
         User_email= intent.getStringExtra("UserEmail")!!
         User_prifix= intent.getStringExtra("Prifix")!!
         User_firstName= intent.getStringExtra("FirstName")!!
         User_lastName= intent.getStringExtra("LastName")!!
        txt_get_email_otp.setText("Enter 6-digit code sent to you at  " +User_email)
        // The code is read back from the view's text, not from the callback argument, and every
        // completion sends a new request.
        pinview_activation_code.setOnPinCompletionListener(object : OnPinCompletedListener{
            override fun onPinCompleted(s: String?) {
               Getverify(pinview_activation_code.text)
            }
        })

        ll_resend_verify.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                ResendCode()
            }
        })


    }

    fun ResendCode() {
        rlProgress.visibility = View.VISIBLE
        // The result code for a resend sits inside the nested error object of a
        // RegistrationResponse.
        RetrofitBuilder.instance.retrofit.resend_code(Constants.api_key,User_id).enqueue(object :
            Callback<RegistrationResponse> {
            override fun onResponse(
                call: Call<RegistrationResponse>,
                response: Response<RegistrationResponse>
            ) {
                if (response.isSuccessful) {

                    rlProgress.visibility = View.INVISIBLE
                    // A 2xx reply is assumed to have a body, and a null body throws here. Codes
                    // other than 0 and -1 only hide the overlay, with no message.
                    var code =response.body()!!.error.code
                    if(code==0)
                    {
                        Toast.makeText(this@VerifyActivity , "Resend code successfully sent",Toast.LENGTH_SHORT ).show()

                    }
                    else if(code==-1)
                    {
                   Toast.makeText(this@VerifyActivity , response.body()!!.error.message,Toast.LENGTH_LONG ).show()
                    }

                } else {

                    rlProgress.visibility = View.INVISIBLE
                    // A non-2xx reply is only logged, so the user sees the overlay vanish without
                    // any toast.
                    Log.d("fail","resend code fail to send")
                }
            }

            override fun onFailure(call: Call<RegistrationResponse>, t: Throwable) {

                rlProgress.visibility = View.INVISIBLE
                Toast.makeText(this@VerifyActivity , "check your internet connection",Toast.LENGTH_SHORT ).show()

            }

        })
    }

    private fun Getverify(text: String) {
        rlProgress.visibility = View.VISIBLE
        RetrofitBuilder.instance.retrofit.verification(Constants.api_key, VerificationSend(User_id,text)).enqueue(object :
            Callback<VerificationResponse> {
            override fun onResponse(
                call: Call<VerificationResponse>,
                response: Response<VerificationResponse>
            ){
                if (response.isSuccessful) {
                    rlProgress.visibility = View.INVISIBLE
                    // Unlike ResendCode, this result code sits directly on the response body.
                    var code =response.body()!!.code
                    if(code==0)
                    {
                        // The second value joins prefix and last name with a dot and a space, so
                        // prefix "Dr" and last name "Lee" are stored as "Dr. Lee".
                        sessionManagement.Save_user_id(User_id,
                            "$User_prifix. $User_lastName")
                        sessionManagement.Save_user_details(User_prifix,User_firstName,User_lastName)
                        val intent = Intent(this@VerifyActivity, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                        Toast.makeText(this@VerifyActivity, "Registration  Successfully",Toast.LENGTH_LONG).show()
                    }
                    else if(code==-1)
                    {
                        Toast.makeText(this@VerifyActivity, response.body()!!.message.toString(),Toast.LENGTH_LONG).show()
                        // Clearing the field lets the user type a new code, and completing it
                        // again sends another verification request.
                        pinview_activation_code.setText("")
                    }

                }
                else
                {

                    rlProgress.visibility = View.INVISIBLE
                  Toast.makeText(this@VerifyActivity,"response not success",Toast.LENGTH_SHORT ).show()
                }
            }
            override fun onFailure(call: Call<VerificationResponse>, t: Throwable) {
                rlProgress.visibility = View.INVISIBLE
                Toast.makeText(this@VerifyActivity,"Please check your internet connection",Toast.LENGTH_SHORT).show() }
        })

    }


}
