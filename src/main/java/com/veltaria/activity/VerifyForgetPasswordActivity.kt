/*
 * Lets a user who asked for a password reset enter the emailed code and a new password twice, then
 * sends all of them together to the set-password endpoint. The pin listener only stores the
 * completed code in pinview_pass. Nothing is sent until the continue button is pressed and every
 * check passes. The checks run in a fixed order: pin, new password, confirmation, then equality.
 * Only the first failure is shown. A reply with code 0 opens MainActivity and closes this screen,
 * and each request path dismisses the shared progress dialog.
 */
package com.veltaria.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.ibc.retrofit.RetrofitBuilder
import com.gne.www.lib.OnPinCompletedListener
import com.veltaria.R
import com.veltaria.model.changePassword.ChangePasswordResponse
import com.veltaria.model.forget_password.SendForgetPassResponse

import kotlinx.android.synthetic.main.activity_verify_forget_password.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyForgetPasswordActivity : AppCompatActivity() {
    lateinit var progressDialog: ProgressDialog
    var   email_id =""
    /**
     * Stays empty until the pin view reports completion, and the continue check tests exactly
     * this. After that it holds the last completed code.
     */
    var   pinview_pass =""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_forget_password)
        //hide the action bar
        getSupportActionBar()!!.hide();

        // The "email_id" extra is required; !! throws if the launching intent omits it.
        email_id= intent.getStringExtra("email_id")!!
        progressDialog= ProgressDialog(this)
        progressDialog.setMessage("Loading")

        txt_get_email_otp.setText("Enter 6-digit code sent to  " +email_id)

        pinview_activation_code.setOnPinCompletionListener(object : OnPinCompletedListener{
            override fun onPinCompleted(s: String?) {
          pinview_pass=pinview_activation_code.text
            }
        })


        ///go back

        iv_back_verify_forget_password.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {

                finish()

            }
        })

        ll_continue_verify.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                var newPassword= et_new_pass!!.text.toString()
                var confirmPassword= et_confirm_pass!!.text.toString()
                // Only the first failing check is reported: an empty pin with mismatched passwords
                // shows just the pin message.
                if(pinview_pass=="")
                {
                    Toast.makeText(this@VerifyForgetPasswordActivity , "pinview can't be empty",Toast.LENGTH_LONG).show()
                }

                else if (TextUtils.isEmpty(et_new_pass.text.toString()) ) {

                    Toast.makeText(this@VerifyForgetPasswordActivity , "new password can't be empty",Toast.LENGTH_LONG).show()
                }
                else if(TextUtils.isEmpty(et_confirm_pass.text.toString()) ) {

                    Toast.makeText(this@VerifyForgetPasswordActivity , "confirm can't be empty",Toast.LENGTH_LONG).show()
                }
                else if(newPassword!= confirmPassword){

                    Toast.makeText(this@VerifyForgetPasswordActivity , "password and confirm password not match",Toast.LENGTH_LONG).show()

                }
                else
                {
                   NewPasswordApi()

                }
            }
        })







    }

    private fun NewPasswordApi() {
        progressDialog!!.show()
        // The request is built from both password fields, read again at send time, the email from
        // the intent and the stored pin, in that order.
        RetrofitBuilder.instance.retrofit.setPassword(SendForgetPassResponse ( et_new_pass.text.toString(),email_id,et_confirm_pass.text.toString(),pinview_pass)).enqueue(object :
            Callback<ChangePasswordResponse> {
           override  fun onResponse(
                call: Call<ChangePasswordResponse>,
                response: Response<ChangePasswordResponse>
            ) { if(response.isSuccessful) {

               progressDialog!!.dismiss()
                // A successful reply is assumed to carry a body. Codes other than 0 or -1 only
                // dismiss the dialog.
                if (response.body()!!.code==0)

                {
                    val intent = Intent(this@VerifyForgetPasswordActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                    Toast.makeText(this@VerifyForgetPasswordActivity, response.body()!!.message.toString(), Toast.LENGTH_SHORT).show()
                }
                else if (response.body()!!.code==-1)
                {
                    Toast.makeText(this@VerifyForgetPasswordActivity, response.body()!!.message.toString(), Toast.LENGTH_SHORT).show()

                }
            }
                else{
                   progressDialog!!.dismiss()
                // an unsuccessful response usually has no body
                Toast.makeText(this@VerifyForgetPasswordActivity , response.body()?.message?.toString() ?: response.message(),Toast.LENGTH_SHORT).show()

                }
            }

            override fun onFailure(call: Call<ChangePasswordResponse>, t: Throwable) {
                // Transport errors such as an unreachable network arrive here instead of in
                // onResponse.
                progressDialog!!.dismiss()
                Toast.makeText(this@VerifyForgetPasswordActivity ,  "check your internet connection",Toast.LENGTH_SHORT ).show()

            }
        })

    }
}
