/*
 * Shows a list of other apps fetched from a remote service. Once the view exists, the fragment
 * sets up the shared header: it hides the history icon, sets the title and tints the back icon
 * white. It then starts the request behind a non-cancelable progress dialog and wires the back
 * button to the host's BackClickCallback. A successful reply fills the RecyclerView, inserting
 * empty EntityItem placeholders among the entries unless the stored session says ads were removed.
 * An HTTP error or a failed call shows a short toast instead.
 */
package com.veltaria.fragments

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.ibc.retrofit.RetrofitBuilderOtherApps
import com.veltaria.R
import com.veltaria.adapter.OtherAppsAdapter
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.model.other_apps.EntityItem
import com.veltaria.model.other_apps.OtherAppsResponse
import com.veltaria.utils.SessionManagement
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtherAppFragment : Fragment(){

    /**
     * Holds the view passed to onViewCreated. It must be set before initDefine and initAction run,
     * because both look up widgets through it.
     */
    lateinit var viewOtherApp : View
    lateinit var sessionManagement : SessionManagement
    lateinit var progressDialog: ProgressDialog

    private lateinit var backClickCallback: BackClickCallback

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_other_app, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        viewOtherApp=view

        initDefine()
        initAction()
    }

    private fun initDefine() {
        viewOtherApp.findViewById<ImageView>(R.id.ivhistory).setVisibility(View.GONE)

        // The host context is cast directly, so an activity that does not implement
        // BackClickCallback makes this line throw ClassCastException.
        backClickCallback = context as BackClickCallback

        viewOtherApp.findViewById<TextView>(R.id.tvFragmentTitle).setText("Other Apps")
        sessionManagement = SessionManagement(activity!!.applicationContext)

        viewOtherApp.findViewById<ImageView>(R.id.ivBack).setImageResource(R.drawable.ic_new_back)
        viewOtherApp.findViewById<ImageView>(R.id.ivBack).setColorFilter(context!!.getResources().getColor(R.color.colorWhite))

        progressDialog= ProgressDialog(activity)
        progressDialog.setMessage("Please Wait..!!")
        progressDialog.setCancelable(false)


        GetOtherApps()

    }

    private fun initAction() {
        viewOtherApp.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            backClickCallback.onClickBack()
        }
    }

    private fun GetOtherApps() {
        // The dialog is dismissed in every branch of the callback: a successful reply, an
        // unsuccessful HTTP reply, and a call that never completes.
        progressDialog.show()
        RetrofitBuilderOtherApps.instance.retrofit.other_apps("YOUR_API_KEY")
            .enqueue(object : Callback<OtherAppsResponse> {
                override fun onResponse(
                    call: Call<OtherAppsResponse>,
                    response: Response<OtherAppsResponse>
                ) {
                    if (response.isSuccessful()) {
                        progressDialog.dismiss()
                        // The view is gone when the user left the screen before the reply came.
                        if (view == null) return
                        view!!.findViewById<RecyclerView>(R.id.rvMyApp).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                        
                        val list = response.body()!!.entity as ArrayList<EntityItem>

                     // When the user details hold the remove-ads phrase, compared ignoring case,
                     // the list is shown as received with no placeholders.
                     if (sessionManagement.GetUserDetails()[SessionManagement.KEY_REMOVE_ADS].toString().equals("remove ads successfully", ignoreCase = true)) {
                      Log.d("ads", "remove successfully")
                  } else {
                      // Insert an ad placeholder at every third position of the original list size
                      var nextSlot = 2
                      // The range end is fixed at the original size, so insertions do not lengthen
                      // the loop. With 7 entries, at i=2 a placeholder goes to index 2 and
                      // nextSlot becomes 5. At i=5 another goes to index 5, and i=6 adds nothing.
                      // The result is two entries, a placeholder, two entries, a placeholder, then
                      // the rest.
                      for (i in 0 until list.size) {
                          if (i == nextSlot) {
                              list.add(nextSlot, EntityItem())
                              nextSlot += 3
                          }
                      }
                  }
                        view!!.findViewById<RecyclerView>(R.id.rvMyApp).adapter = OtherAppsAdapter(list, activity!!)

                    } else {
                        Log.d("response", response.toString())
                        progressDialog.dismiss()
                        if (view == null) return
                        Toast.makeText(activity,"response not success",Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<OtherAppsResponse>, t: Throwable) {
                    progressDialog.dismiss()
                    if (view == null) return
                    Toast.makeText(activity,"api fail",Toast.LENGTH_SHORT).show()
                }
            })
    }

}
