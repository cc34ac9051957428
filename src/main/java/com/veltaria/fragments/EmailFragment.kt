/*
 * Shows a contact form that checks the user's name, email and message, then sends them through
 * ApiInterface.sendComments with the fragment itself as the EmailCallback. responseResult then
 * restores the send button and reports the outcome. When the view is created, the fragment sets up
 * the header, a banner ad and a blocking progress dialog. If a user is logged in, it also fills in
 * the name and email from a user-details request. onAttach must run before onViewCreated, because
 * the dialog is built from mcontext.
 */
package com.veltaria.fragments

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.example.ibc.retrofit.RetrofitBuilder
import com.veltaria.R
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.EmailCallback
import com.veltaria.model.userDetails.GetUserDetailsResponse
import com.veltaria.rest.ApiInterface
import com.veltaria.utils.SessionManagement
import com.veltaria.utils.Utils

import kotlinx.android.synthetic.main.fragment_email.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmailFragment : Fragment(),
    EmailCallback {

    /**
     * Taken from the host context in initDefine, so the host activity must implement
     * BackClickCallback or the cast fails.
     */
    private lateinit var backClickCallback: BackClickCallback
    /**
     * Assigned in onAttach, which runs before onViewCreated, so it is ready when initDefine builds
     * the progress dialog.
     */
    lateinit var mcontext: Context
    lateinit var viewEmail:View
    lateinit var progressDialog:ProgressDialog
    lateinit var sessionManagement: SessionManagement

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be stored before initDefine and initAction, since both reach every widget through
        // this view.
        viewEmail = view
        initDefine()
        initAction()
    }
    private fun initDefine(){
        backClickCallback = context as BackClickCallback

        sessionManagement= SessionManagement(activity!!.applicationContext)
        progressDialog = ProgressDialog(mcontext)
        progressDialog.setMessage("Loading..Please Wait..!!")
        progressDialog.setCancelable(false)


        viewEmail.ivhistory.visibility=View.GONE
        viewEmail.tvFragmentTitle.text = "Contact us"
        Utils.loadBannerAd(viewEmail.adView, activity!!.applicationContext)

        viewEmail.ivBack.setImageResource(R.drawable.ic_new_back)
        viewEmail.ivBack.setColorFilter(context!!.resources.getColor(R.color.colorWhite))

        // Runs last because it needs sessionManagement and progressDialog, which are assigned
        // above.
        getUserInfo()
    }

    private fun initAction() {
        viewEmail.btnSend.setOnClickListener {
            onClickSend()
        }

        viewEmail.ivBack.setOnClickListener {
            backClickCallback.onClickBack()
        }
    }

    private fun onClickSend() {

        // The interstitial ad is triggered on every tap, before any field is checked.
        Utils.clickintertialAds(activity!!.applicationContext)
        val name: String = viewEmail.etName.text.toString()
        val email: String = viewEmail.etEmail.text.toString()
        val message: String = viewEmail.etMessage.text.toString()

        // The checks run in order and only the first failure shows a toast. For example, an empty
        // name with a bad email shows only "Please Enter Name".
        if (name.isEmpty()) {
            Toast.makeText(context, "Please Enter Name", Toast.LENGTH_SHORT).show()
        } else if (email.isEmpty()) {
            Toast.makeText(context, "Please Enter Email", Toast.LENGTH_SHORT).show()
        } else if (!Utils.isValidEmail(email)) {
            Toast.makeText(context, "Please Enter Valid Email", Toast.LENGTH_SHORT).show()
        } else if (Utils.getWordCount(message) < 10) {
            Toast.makeText(context, "Minimum 10 Words Is Required", Toast.LENGTH_SHORT).show()
        } else {
            // When offline, nothing is sent and no message is shown.
            if (Utils.isOnline(context!!)) {
                // The spinner replaces the button so the form can't be sent again until
                // responseResult swaps them back.
                viewEmail.progressBar.visibility = View.VISIBLE
                viewEmail.btnSend.visibility = View.GONE
                ApiInterface.sendComments(
                    context!!,
                    name,
                    email,
                    message,
                    this
                )
            }
        }
    }

    /**
     * Runs once per send. It restores the button whatever the result, but clears the fields only
     * on success so a failed message can be retried.
     */
    override fun responseResult(isSuccess: Boolean) {
        viewEmail.progressBar.visibility = View.GONE
        viewEmail.btnSend.visibility = View.VISIBLE
        if (isSuccess) {
            Toast.makeText(context, "Mail Sent Successfully", Toast.LENGTH_SHORT).show()
            viewEmail.etName.setText("")
            viewEmail.etEmail.setText("")
            viewEmail.etMessage.setText("")
        } else {
            Toast.makeText(context, "Something wrong,Please try again", Toast.LENGTH_SHORT).show()
        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mcontext = context
    }

    // Prefills name and email from the logged-in user's profile
    fun getUserInfo() {

        // Without a login, no request is made and the dialog is never shown.
        if (sessionManagement.isLoggedIn) {
            progressDialog.show()
            var userId = sessionManagement.GetUserDetails().get(SessionManagement.KEY_USER_ID)
            // The stored id is turned into text, so a missing entry would be sent as the string
            // null.
            val call = RetrofitBuilder.instance.retrofit.get_user_data(userId.toString())


            call.enqueue(object : Callback<GetUserDetailsResponse?> {
                override fun onResponse(
                    call: Call<GetUserDetailsResponse?>,
                    response: Response<GetUserDetailsResponse?>
                ) {
                    // Every branch and onFailure dismiss the dialog, which is needed because the
                    // dialog can't be cancelled by the user.
                    if (response.isSuccessful) {

                        progressDialog.dismiss()
                        val code = response.body()!!.error.getCode()
                        // Only code 0 fills the form, with the name built as first name, a space,
                        // then last name. Any other code is only logged.
                        if (code == 0) {
                            view!!.findViewById<EditText>(R.id.etName).setText(response.body()!!.userInfo.firstName+ " " + response.body()!!.userInfo.lastName)
                            view!!.findViewById<EditText>(R.id.etEmail).setText(response.body()!!.userInfo.email)
                        }
                        Log.d("response", code.toString())
                    } else {
                        progressDialog.dismiss()
                        Toast.makeText(activity!!.applicationContext, "response not success", Toast.LENGTH_SHORT).show()
                        Log.d("response", response.message())
                    }
                }

                // Covers transport errors where no HTTP response arrived at all.
                override fun onFailure(call: Call<GetUserDetailsResponse?>, t: Throwable) {
                    progressDialog.dismiss()
                    Toast.makeText(activity!!.applicationContext, "Please check your internet connection", Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            Log.d("user", "user not login")
        }
    }
}
