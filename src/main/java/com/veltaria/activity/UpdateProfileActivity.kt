/*
 * Loads the logged-in user's profile into name fields and a title spinner, then sends edits back,
 * optionally changing the password first. On start, getUserInfo fetches details for the stored
 * user id and fills the fields. The save button runs updateProfile, which validates input and
 * calls either ChangePassword, which chains into editProfile when the server returns code 0, or
 * editProfile directly. The spinner listener keeps userPrefix in step with the chosen title, and
 * editProfile sends that value. A single non-cancelable progress dialog is shown before requests
 * and dismissed in their callbacks.
 */
package com.veltaria.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.ibc.retrofit.RetrofitBuilder
import com.nguyenhoanglam.imagepicker.model.Image
import com.veltaria.R
import com.veltaria.model.changePassword.ChangePasswordResponse
import com.veltaria.model.sent.SendChangePasswordResponse
import com.veltaria.model.sent.SendUpdateProfileResponse
import com.veltaria.model.updateProfile.UpdateProfileResponse
import com.veltaria.model.userDetails.GetUserDetailsResponse
import com.veltaria.utils.SessionManagement

import kotlinx.android.synthetic.main.activity_update_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateProfileActivity : AppCompatActivity() {
    lateinit var progressDialog: ProgressDialog
    lateinit var sessionManagement: SessionManagement
    /**
     * Position of the spinner item last reported by the listener; starts at 0.
     */
    var userSelectedIndex: Int = 0
    /**
     * Title text sent by editProfile; the blank spinner entry is replaced by the string "null"
     * just before sending.
     */
    var userPrefix: String = ""
    val GALLERY_REQUEST_CODE = 101
    lateinit var image: Image

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profile)

        // Needs a theme that supplies an action bar, because the !! throws when there is none.
        supportActionBar!!.hide()

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading..Please Wait..!!");
        // With cancel disabled, back cannot close the dialog, so only the request callbacks remove
        // it.
        progressDialog.setCancelable(false)
        sessionManagement = SessionManagement(this)

        iv_back_update.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })

        // The positions in this array are the indices the response handlers pass to setSelection,
        // 0 for "Dr." through 5 for the single-space entry that stands for no title. Reordering it
        // means changing those branches too.
        val elements = arrayOf("Dr.", "Mr.", "Ms.", "Mrs.", "Prof.", " ")

        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elements)

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>, view: View?,
                    position: Int, id: Long
                ) {
                    userSelectedIndex = position;
                    // Reads the text at the picked position, so position 5 gives " " and position
                    // 1 gives "Mr.".
                    userPrefix = adapter.getItem(userSelectedIndex)!!;
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }

        llRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                updateProfile()
            }

        })

        // Runs after the listeners are attached, so the setSelection calls made when the response
        // arrives pass through the spinner listener like a user pick.
        getUserInfo()


    }

    /**
     * A non-empty old password takes the password route and skips the name checks. For example,
     * old "a", new "x" and confirm "y" show the mismatch toast and send nothing. With an empty old
     * password, both names must be non-empty before editProfile runs.
     */
    fun updateProfile() {
        if (!TextUtils.isEmpty(etOldPassword.text.toString())) {
            if (etNewPassword.text.toString() == etConfirmPassword.text.toString()) {
                ChangePassword()
            } else {
                Toast.makeText(
                    this,
                    "Conform Password and New Password not match",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else if (TextUtils.isEmpty(etFirstName.text.toString())) {
            Toast.makeText(this, "First Name is empty", Toast.LENGTH_LONG).show()


        } else if (TextUtils.isEmpty(etLastName.text.toString())) {
            Toast.makeText(this, "Last Name is empty", Toast.LENGTH_LONG).show()


        } else {
            editProfile()
        }


    }

    /**
     * Sends first name, prefix, last name and an empty fourth value for the session's user id. On
     * success it rewrites the fields and spinner from the returned user info.
     */
    fun editProfile() {
        progressDialog.show()
        val userInfo = sessionManagement.GetUserDetails()
        val user_id = userInfo[SessionManagement.KEY_USER_ID]
        // Turns the blank choice into the literal "null", which the response handling maps back to
        // position 5. userPrefix keeps "null" until the spinner reports another selection.
        if (userPrefix.equals(" "))
            userPrefix = "null"
        val call = RetrofitBuilder.instance.retrofit.updateProfile(
            user_id,
            SendUpdateProfileResponse(etFirstName.text.toString(), userPrefix, etLastName.text.toString(), "")
        )
        Log.d("editDate", etFirstName.text.toString() + userPrefix + etLastName.text.toString())
        call
            .enqueue(object : Callback<UpdateProfileResponse> {
                override fun onFailure(call: Call<UpdateProfileResponse>, t: Throwable) {
                    progressDialog.dismiss()
                    Toast.makeText(this@UpdateProfileActivity, t.localizedMessage, Toast.LENGTH_LONG).show()

                }

                override fun onResponse(
                    call: Call<UpdateProfileResponse>,
                    response: Response<UpdateProfileResponse>
                ) {
                    // A successful status with an empty body makes the !! accesses below throw.
                    if (response.isSuccessful) {
                        progressDialog.dismiss()
                        Log.d("update", response.body()!!.userInfo.lastName)
                        etFirstName.setText(response.body()!!.userInfo.firstName)
                        etLastName.setText(response.body()!!.userInfo.lastName)
                        var prefix = response.body()!!.userInfo.prefix
                        // Maps the returned title to its index in the elements array. A value not
                        // in the list leaves the current selection unchanged.
                        if (prefix.equals("Dr.")) {
                            spinner.setSelection(0)
                        } else if (prefix.equals("Mr.")) {
                            spinner.setSelection(1)
                        } else if (prefix.equals("Ms.")) {
                            spinner.setSelection(2)
                        } else if (prefix.equals("Mrs.")) {
                            spinner.setSelection(3)
                        } else if (prefix.equals("Prof.")) {
                            spinner.setSelection(4)
                        } else if (prefix.equals("null")) spinner.setSelection(5)
                        Toast.makeText(this@UpdateProfileActivity, "Update Profile Successfully..!!", Toast.LENGTH_LONG).show()

                    } else {
                        progressDialog.dismiss()
                        Toast.makeText(this@UpdateProfileActivity, response.message(), Toast.LENGTH_LONG).show()
                        Log.d("error_update", response.message())

                    }
                }

            })
    }

    /**
     * Posts the new, old and confirm passwords in that order for the session's user id. The dialog
     * is not shown here; editProfile shows it once the change is accepted.
     */
    fun ChangePassword() {

        val userInfo = sessionManagement.GetUserDetails()
        val user_id = userInfo[SessionManagement.KEY_USER_ID]
        RetrofitBuilder.instance.retrofit.changePassword(
            user_id, SendChangePasswordResponse(
                etNewPassword.text.toString(),
                etOldPassword.text.toString(),
                etConfirmPassword.text.toString()
            )
        )
            .enqueue(object : Callback<ChangePasswordResponse> {
                override fun onFailure(call: Call<ChangePasswordResponse>, t: Throwable) {
                    progressDialog.dismiss()
                    Toast.makeText(this@UpdateProfileActivity, "Check your internet connection", Toast.LENGTH_LONG)
                        .show()

                }

                override fun onResponse(
                    call: Call<ChangePasswordResponse>,
                    response: Response<ChangePasswordResponse>
                ) {
                    if (response.isSuccessful) {
                        // Code 0 starts editProfile, so names are saved only after the password
                        // change is accepted. Code -1 reports a wrong old password, and any other
                        // code shows nothing.
                        if (response.body()!!.code == 0) {
                            editProfile()
                        } else if (response.body()!!.code == -1) {
                            Toast.makeText(
                                this@UpdateProfileActivity,
                                "old password is wrong",
                                Toast.LENGTH_LONG
                            ).show()
                        }

                    } else {
                        Log.d("response", "response not get success")
                        Toast.makeText(this@UpdateProfileActivity, response.message(), Toast.LENGTH_LONG).show()

                    }
                }

            })
    }

    /**
     * Does nothing but log when the session is not logged in. The id is passed through toString,
     * so a missing id is sent as the text "null".
     */
    fun getUserInfo() {
        if (sessionManagement.isLoggedIn) {
            progressDialog.show()
            val userDetails = sessionManagement.GetUserDetails()
            val user_id = userDetails.get(SessionManagement.KEY_USER_ID)
            val retrofitBuilder = RetrofitBuilder.instance
            retrofitBuilder.retrofit.get_user_data(
                user_id.toString()
            ).enqueue(object : Callback<GetUserDetailsResponse> {
                override fun onFailure(call: Call<GetUserDetailsResponse>, t: Throwable) {
                    progressDialog.dismiss()
                    Toast.makeText(
                        this@UpdateProfileActivity,
                        "Please check your internet connection",
                        Toast.LENGTH_SHORT
                    ).show()


                }

                override fun onResponse(
                    call: Call<GetUserDetailsResponse>,
                    response: Response<GetUserDetailsResponse>
                ) {
                    if (response.isSuccessful) {
                        progressDialog.dismiss()
                        // The HTTP status and this body error code are checked separately. Only
                        // code 0 fills the fields; any other code is only logged below.
                        val code = response.body()!!.error.code
                        if (code == 0) {

                            etFirstName.setText(response.body()!!.userInfo.firstName)
                            etLastName.setText(response.body()!!.userInfo.lastName)
                            var prefix = response.body()!!.userInfo.prefix
                            // Same title-to-index mapping as in editProfile, which depends on the
                            // order of the elements array.
                            if (prefix.equals("Dr.")) {
                                spinner.setSelection(0)
                            } else if (prefix.equals("Mr.")) {
                                spinner.setSelection(1)
                            } else if (prefix.equals("Ms.")) {
                                spinner.setSelection(2)
                            } else if (prefix.equals("Mrs.")) {
                                spinner.setSelection(3)
                            } else if (prefix.equals("Prof.")) {
                                spinner.setSelection(4)
                            } else if (prefix.equals("null")) spinner.setSelection(5)


                        }
                        Log.d("response", code.toString())
                    } else {
                        progressDialog.dismiss()

                        Toast.makeText(
                            this@UpdateProfileActivity,
                            "response not success",
                            Toast.LENGTH_SHORT
                        ).show()
                        Log.d("response", response.message())

                    }
                }

            })


        } else {
            Log.d("user", "user not login")
        }

    }

}
