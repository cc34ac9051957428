/*
 * Builds the home screen: buttons to log in or register, two feature tiles that need a login, and
 * a search box. A search query is trimmed and handed to the host activity; for a logged-in user it
 * is also uploaded as search history. The fragment also fetches the user's details so it can greet
 * them. The host context must implement both BackClickCallback and FragmentCallback, because the
 * fragment casts to them. mcontext is set in onAttach before onViewCreated runs initDefine, and
 * getUserInfo sends its request a second time after one unsuccessful response.
 */
package com.veltaria.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.example.ibc.retrofit.RetrofitBuilder
import com.veltaria.R
import com.veltaria.activity.CreateAccountActivity
import com.veltaria.activity.JokesActivity
import com.veltaria.activity.NIHBookActivity
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.FragmentCallback
import com.veltaria.model.sent.SendHistoryResponse
import com.veltaria.model.uploadHistory.UploadHistoryResponse
import com.veltaria.model.userDetails.GetUserDetailsResponse
import com.veltaria.utils.SessionManagement
import com.veltaria.utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment() {
    /**
     * Assigned in onViewCreated; any earlier access to this lateinit field throws.
     */
    private lateinit var viewHome: View
    private lateinit var backClickCallback: BackClickCallback
    /**
     * Set in onAttach, which runs before onViewCreated, so initDefine can build SessionManagement
     * and the dialog from it.
     */
    lateinit var mcontext: Context
    lateinit var sessionManagement: SessionManagement
    /**
     * Holds the last trimmed query; UploadHistoryApi reads this field rather than taking a
     * parameter, so validateData must set it first.
     */
    var searchKeyword: String = ""
    lateinit var progressDialog: ProgressDialog
    /**
     * Re-cast from context at each use instead of once at attach time.
     */
    private lateinit var fragmentCallback: FragmentCallback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, null)
    }

    /**
     * initDefine must run before initAction because the listeners that initAction registers rely
     * on sessionManagement and backClickCallback being assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewHome = view
        initDefine()
        initAction()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewHome.findViewById<ImageView>(R.id.ivhistory).visibility = View.VISIBLE
    }

    private fun initDefine() {
        sessionManagement = SessionManagement(mcontext)
        progressDialog = ProgressDialog(mcontext)
        progressDialog.setMessage("Loading..Please Wait..!!");
        progressDialog.setCancelable(false)
        // Throws ClassCastException if the host does not implement BackClickCallback.
        backClickCallback = context as BackClickCallback
        viewHome.findViewById<TextView>(R.id.tvFragmentTitle).text = "PubMed Hub"
        viewHome.findViewById<ImageView>(R.id.ivhistory).visibility = View.VISIBLE


        // Both header buttons show an interstitial ad, then open CreateAccountActivity with a
        // "type" string extra of "register" or "login".
        viewHome.findViewById<Button>(R.id.btn_register).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.clickintertialAds(activity!!.applicationContext)
                val intent = Intent(context, CreateAccountActivity::class.java)
                intent.putExtra("type","register")
                mcontext.startActivity(intent)

            }

        })

        viewHome.findViewById<Button>(R.id.btn_login).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.clickintertialAds(activity!!.applicationContext)
                val intent = Intent(context, CreateAccountActivity::class.java)
                intent.putExtra("type","login")
                mcontext.startActivity(intent)

            }

        })

        // When logged in, the tile shows an ad and opens the feature; otherwise it opens the login
        // screen with no ad.
        viewHome.findViewById<LinearLayout>(R.id.ll_sci_jokes).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                if (sessionManagement.isLoggedIn){
                    Utils.clickintertialAds(activity!!.applicationContext)
                    val intent = Intent(context, JokesActivity::class.java)
                    mcontext.startActivity(intent)
                }else {
                    val intent = Intent(context, CreateAccountActivity::class.java)
                    intent.putExtra("type","login")
                    mcontext.startActivity(intent)
                }


            }

        })

        viewHome.findViewById<LinearLayout>(R.id.ll_nih_books).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                if (sessionManagement.isLoggedIn){
                    Utils.clickintertialAds(activity!!.applicationContext)
                    val intent = Intent(context, NIHBookActivity::class.java)
                    mcontext.startActivity(intent)
                }else {
                    val intent = Intent(context, CreateAccountActivity::class.java)
                    intent.putExtra("type","login")
                    mcontext.startActivity(intent)
                }


            }

        })


        // view is non-null here because onViewCreated runs only after onCreateView has returned
        // the layout. A logged-in user's buttons are made non-clickable because getUserInfo turns
        // them into a greeting.
        if (sessionManagement.isLoggedIn) {
            view!!.findViewById<Button>(R.id.btn_register).isClickable = false
            view!!.findViewById<Button>(R.id.btn_login).isClickable = false

        }else{
            view!!.findViewById<Button>(R.id.btn_register).isClickable = true
            view!!.findViewById<Button>(R.id.btn_login).isClickable = true
        }

        getUserInfo()
    }

    private fun initAction() {
        // Tapping the search bar and pressing the keyboard's search key both go through
        // validateData.
        viewHome.findViewById<LinearLayout>(R.id.llSearch).setOnClickListener {
            validateData()
        }
        viewHome.findViewById<ImageView>(R.id.ivhistory).setOnClickListener{
            fragmentCallback = context as FragmentCallback
            fragmentCallback.callHistoryFragment()
            }



        // Returning true consumes the search action; any other action returns false and is handled
        // by default.
        viewHome.findViewById<EditText>(R.id.etSearch)
            .setOnEditorActionListener { _, actionId, _ ->
                return@setOnEditorActionListener when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        validateData()
                        true
                    }
                    else -> false
                }
            }

        // These rows pass a boolean IS_REGISTER extra, whereas the header buttons pass the "type"
        // string extra.
        viewHome.findViewById<LinearLayout>(R.id.llRegister).setOnClickListener {
            openCreateAccountActivity(true)
        }

        viewHome.findViewById<LinearLayout>(R.id.llLogin).setOnClickListener {
            openCreateAccountActivity(false)
        }

        viewHome.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            backClickCallback.onClickBack()
        }


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mcontext = context
    }

    private fun openCreateAccountActivity(isRegister: Boolean) {
        // context is non-null while the fragment is attached, which holds while its views receive
        // clicks.
        val intent = Intent(context!!, CreateAccountActivity::class.java)
        intent.putExtra("IS_REGISTER", isRegister)
        startActivity(intent)
    }

    private fun validateData() {
        try {
            val etSearch = viewHome.findViewById<EditText>(R.id.etSearch)

            val strSearch: String = etSearch.text.toString()
            // Trims characters up to ' ' from both ends. For "  ab ", start moves 0→2 to reach
            // 'a', then end moves 4→3 to reach 'b', giving subSequence(2, 4) = "ab". For "   ",
            // start passes end (3 > 2) and the result is empty. An empty input gives end = -1, so
            // the loop never runs.
            var start = 0
            var end = strSearch.length - 1
            var startFound = false

            // Trim characters <= ' ' from both ends of the input
            while (start <= end) {
                // The start index is checked until a non-space is found; after that only the end
                // index moves.
                val isSpace = strSearch[if (!startFound) start else end] <= ' '

                if (!startFound) {
                    if (!isSpace) startFound = true else start++
                } else {
                    if (!isSpace) break else end--
                }
            }
            searchKeyword = strSearch.subSequence(start, end + 1).toString()
            // An input that is empty after trimming only shows a toast: there is no navigation and
            // no upload.
            if (searchKeyword.isEmpty()){
                Toast.makeText(context,"Please enter some value",Toast.LENGTH_SHORT).show()
            } else {
                // Navigation to the search screen comes first, and the history upload follows only
                // for a logged-in session.
                fragmentCallback = context as FragmentCallback
                fragmentCallback.callSearchFragment(searchKeyword)
                //call uploadHistoryApi only if user is logged in
                if (sessionManagement.isLoggedIn){
                    UploadHistoryApi()
                }
                try {
                    // Hiding the keyboard needs an AppCompatActivity host; a failed cast is caught
                    // and only printed.
                    Utils.hideKeyboard(context as AppCompatActivity)
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            }

        }catch (e: Exception){
            // Any other exception in the search path, including a failed FragmentCallback cast, is
            // swallowed here.
            e.printStackTrace()
        }
    }

    /**
     * [UploadHistoryApi] method to Send Search Value to API
     *
     */
    private fun UploadHistoryApi() {

        // The upload always carries a one-element keyword list built from searchKeyword.
        val keywords: MutableList<String> = mutableListOf()
        val retrofit = RetrofitBuilder.instance.retrofit
        val userId = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID]
        keywords.add(searchKeyword)
        val inputParams = SendHistoryResponse("PubMed", "History",keywords)

        retrofit.uploadHistory(userId,inputParams).enqueue(object: Callback<UploadHistoryResponse> {
            override fun onResponse(
                call: Call<UploadHistoryResponse>,
                response: Response<UploadHistoryResponse>
            ) {

                if (response.isSuccessful){
                    // Only codes 0 and -1 are logged; other codes in a successful body are
                    // ignored.
                    when (response.body()!!.code) {
                        0 -> {
                            Log.d("error", "0")
                        }
                        -1 -> {
                            Log.d("error", "-1" + response.body())
                        }
                    }
                }else{
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<UploadHistoryResponse>, t: Throwable) {
                Log.d("error", t.message)
                // If the fragment is detached and context is null, the handler returns before
                // showing the toast.
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }

        })

    }

    /**
     * retry defaults to true, so an unsuccessful response triggers one repeat call with retry =
     * false.
     */
    fun getUserInfo(retry: Boolean = true) {
        if (sessionManagement.isLoggedIn) {

            // The blocking, non-cancelable dialog is shown before the request and dismissed in
            // every callback branch.
            progressDialog.show()
            val retrofit = RetrofitBuilder.instance.retrofit
            val userId = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID]

            retrofit.get_user_data(userId.toString())
                .enqueue(object : Callback<GetUserDetailsResponse> {
                    override fun onResponse(
                        call: Call<GetUserDetailsResponse>,
                        response: Response<GetUserDetailsResponse>
                    ) {
                        if (response.isSuccessful) {
                            progressDialog.dismiss()



                            // Error code 0 turns the two header buttons into a greeting: "Welcome
                            // To" on the register button and the prefix plus last name on the
                            // login button.
                            if (response.body()!!.error.code == 0) {
                                viewHome.findViewById<Button>(R.id.btn_register)
                                    .setText("Welcome To")
                                viewHome.findViewById<Button>(R.id.btn_login)
                                    .setText("${response.body()!!.userInfo.prefix}" + " " + "${response.body()!!.userInfo.lastName}")
                                viewHome.findViewById<Button>(R.id.btn_register).isClickable = false
                                viewHome.findViewById<Button>(R.id.btn_login).isClickable = false
                            }

                            // The error code is logged for every successful response, whether or
                            // not the greeting was applied.
                            Log.d("response", response.body()!!.error.code.toString())

                        } else {
                            progressDialog.dismiss()
                            Toast.makeText(
                                mcontext.applicationContext,
                                "your internet connection is too slow....",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The same request is sent once more, which shows the dialog again,
                            // while the fragment is still added; a second unsuccessful response
                            // ends here.
                            if (retry && isAdded) getUserInfo(false)
                            Log.d("response", response.message())
                        }

                    }

                    // A network failure only dismisses the dialog and shows a toast; unlike an
                    // unsuccessful response, it is not retried.
                    override fun onFailure(call: Call<GetUserDetailsResponse>, t: Throwable) {
                        progressDialog.dismiss()
                        Toast.makeText(
                            mcontext.applicationContext,
                            "Please check your internet connection",
                            Toast.LENGTH_SHORT
                        ).show()

                    }

                })
        } else {
            // With no logged-in session, no request is made and the dialog is never shown.
            Log.d("user", "user not login")
        }
    }
}
