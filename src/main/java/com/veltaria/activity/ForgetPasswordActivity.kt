/*
 * Asks the server to send a password-reset code to an entered email address, then opens
 * VerifyForgetPasswordActivity with that address. The send button is blocked while the field is
 * empty. GetCode posts the address through Retrofit and waits for the callback: a body code of 0
 * moves on, and every other code or failure shows a toast and keeps the screen open.
 */
package com.veltaria.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.ibc.retrofit.RetrofitBuilder
import com.veltaria.R
import com.veltaria.model.changePassword.ChangePasswordResponse

import kotlinx.android.synthetic.main.activity_forget_password.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPasswordActivity : AppCompatActivity() {
    /**
     * Built once in onCreate and reused; each of the three response paths dismisses it.
     */
    lateinit var progressDialog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        supportActionBar!!.hide()

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading")

        iv_back_forget_password.setOnClickListener {
            this.finish()
        }

        send_forget_verify.setOnClickListener{
            if (TextUtils.isEmpty(et_forget_email.text)) {
                Toast.makeText(this,"Email can't be empty",Toast.LENGTH_LONG).show()
            } else{
                GetCode()
            }
        }
    }

    /**
     * The request is enqueued, so the callbacks below run later and the screen stays usable with
     * the dialog showing.
     */
    private fun GetCode() {
        progressDialog.show()
        val apiInterface = RetrofitBuilder.instance.retrofit
        apiInterface.send_email_forget(et_forget_email.text.toString()).enqueue(object : Callback<ChangePasswordResponse> {
            override fun onResponse(
                call: Call<ChangePasswordResponse>,
                response: Response<ChangePasswordResponse>
            ) {
                if (response.isSuccessful){
                    progressDialog.dismiss()

                    // Only 0 counts as success; -1 and any other code both show the server's
                    // message.
                    when (response.body()!!.code) {
                        0 -> { val intent =  Intent(this@ForgetPasswordActivity,VerifyForgetPasswordActivity::class.java)
                            intent.putExtra("email_id", et_forget_email.text.toString())
                            // The address travels under the "email_id" extra, and finish removes
                            // this screen from the back stack.
                            startActivity(intent)
                            finish() }
                        -1 -> { Toast.makeText(this@ForgetPasswordActivity,response.body()!!.message.toString(),Toast.LENGTH_LONG).show() }
                        else -> { Toast.makeText(this@ForgetPasswordActivity,response.body()!!.message.toString(),Toast.LENGTH_LONG).show() }
                    }
                }
                else {
                    progressDialog.dismiss()

                    // an unsuccessful response carries no body
                    Toast.makeText(this@ForgetPasswordActivity,response.message(),Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ChangePasswordResponse>, t: Throwable) {
                progressDialog.dismiss()

                // Called when no HTTP response arrived, such as a network error.
                Toast.makeText(this@ForgetPasswordActivity,"check your internet connection", Toast.LENGTH_SHORT).show()

            }

        })
        }

    }
