/*
 * Shows the signed-in user's saved search keywords in a list and lets the user reopen one as a
 * search or delete it. When the view is created, the back button and title are wired, then
 * getUserHistory fetches the keywords and builds a HistoryAdapter over arrOfHistory, with this
 * fragment as its HistoryCallback. A delete first re-reads the stored list, checks
 * case-insensitively that the keyword is still there, and only then calls the delete endpoint. The
 * list returned by the delete call then refills arrOfHistory. All results arrive in asynchronous
 * Retrofit callbacks, so the list stays empty until the server answers.
 */
package com.veltaria.fragments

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

import com.example.ibc.retrofit.RetrofitBuilder
import com.veltaria.R
import com.veltaria.adapter.HistoryAdapter
import com.veltaria.constants.ConstantValue
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.FragmentCallback
import com.veltaria.interfaces.HistoryCallback
import com.veltaria.model.getPdfBox.GetPdfBoxResponse
import com.veltaria.model.sent.SendDeleteResponse
import com.veltaria.model.sent.SendGetPdfResponse
import com.veltaria.utils.SessionManagement

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements HistoryCallback so the adapter it creates can report row taps to getHistoryKeyword
 * and delete clicks to deleteSingleHistory.
 */
class HistoryFragment : Fragment(), HistoryCallback {

    /*============================================= Fragment Declaration ==================================================*/
    lateinit var viewHistory: View

    /*============================================= Variable Declaration ==================================================*/
    var arrOfHistory: ArrayList<String> = ArrayList()

    /*============================================= Init Object Declaration ==================================================*/
    lateinit var sessionManagement: SessionManagement
    /**
     * Set in initDefine by casting the host context; a host that does not implement
     * BackClickCallback throws ClassCastException when the view is created.
     */
    private lateinit var backClickCallback: BackClickCallback
    lateinit var historyAdapter: HistoryAdapter
    /**
     * Assigned only when a keyword is tapped, by casting the host context to FragmentCallback at
     * that moment.
     */
    lateinit var fragmentCallback: FragmentCallback

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves attaching the view to the fragment manager; attaching it here too
        // would add it twice.
        viewHistory = inflater.inflate(R.layout.fragment_history, container, false)
        // Must run after inflation, because every view lookup goes through viewHistory.
        initDefine()
        return viewHistory
    }

    /*==================================== Declare and find id here ======================================================*/
    lateinit var tvFragmentTitle: TextView

    lateinit var rvSearchHistory: RecyclerView


    private fun initDefine() {
        // Built on the application context so the session helper does not hold a reference to the
        // activity.
        sessionManagement = SessionManagement(activity!!.applicationContext)
        backClickCallback = context as BackClickCallback

        viewHistory.findViewById<ImageView>(R.id.ivBack).setImageResource(R.drawable.ic_new_back)
        viewHistory.findViewById<ImageView>(R.id.ivBack).setColorFilter(context!!.resources.getColor(R.color.colorWhite));
        tvFragmentTitle = viewHistory.findViewById(R.id.tvFragmentTitle)
        rvSearchHistory = viewHistory.findViewById(R.id.rvSearchHistory)
        viewHistory.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            backClickCallback.onClickBack()
        }
        // Hides the ivhistory icon on this screen.
        viewHistory.findViewById<ImageView>(R.id.ivhistory).visibility = View.GONE

        tvFragmentTitle.text = "History"


        /*=========================================  Adapter set here ====================================================*/
        setRvAdapter()
    }

    /**
     * Despite its name, this sets no adapter itself; it only starts the request whose callback
     * attaches one.
     */
    private fun setRvAdapter() {
        getUserHistory()
    }

    /**
     * Clears the global journal results before handing the keyword to the host, so the search
     * screen starts without the previous search's items.
     */
    override fun getHistoryKeyword(keyword: String) {
        fragmentCallback = context!! as FragmentCallback
        ConstantValue.arrOfModelJournal.clear()
        fragmentCallback.callSearchFragment(keyword)
    }

    /**
     * Position indexes arrOfHistory, so an index outside its range throws; when logged out nothing
     * is sent and only a log line is written.
     */
    override fun deleteSingleHistory(position: Int) {
        if (sessionManagement.isLoggedIn) {
            DeleteHistory(arrOfHistory[position].toString())
        } else {
            Log.d("not logged in", "not logged in")
        }

    }


    /**
     * Confirms the keyword is still stored before deleting it, so a keyword that is already gone
     * triggers no delete call.
     */
    private fun DeleteHistory(keyword: String) {

        // The user id is read from the session on every call rather than cached.
        var userId = sessionManagement.GetUserDetails().get(SessionManagement.KEY_USER_ID)

        // Uses the getPdfBoxPdf endpoint with the same History/PubMed body that getUserHistory
        // sends, so both read the same keyword set.
        RetrofitBuilder.instance.retrofit.getPdfBoxPdf(
            userId,
            SendGetPdfResponse("History","PubMed")
        ).enqueue(object : Callback<GetPdfBoxResponse?> {
            override fun onResponse(
                call: Call<GetPdfBoxResponse?>,
                response: Response<GetPdfBoxResponse?>
            ) {
                if (response.isSuccessful) {
                    // A successful response with an empty body makes the !! throw; codes other
                    // than 0 and -1 are ignored without a log.
                    when (response.body()!!.errorDetails.code) {
                        0 -> {
                            // Check whether the keyword is still stored before deleting it
                            var ifexist = "no";
                            // Only the first favorites group is searched. A response with no
                            // groups holds no keyword, so the loop does not run.
                            for (i in 0 until (response.body()!!.favorites.firstOrNull()?.favoriteValues?.size ?: 0)) {
                                // Null entries are skipped, so they can neither match nor throw in
                                // equals.
                                if (response.body()!!.favorites[0].favoriteValues[i].favoriteValue != null) {
                                    Log.d("File_Name",
                                        response.body()!!.favorites[0].favoriteValues[i].favoriteValue.toString()
                                    )
                                    // The match ignores case: with "Cancer" stored and "cancer"
                                    // tapped, ifexist becomes "yes", and the delete request then
                                    // carries the tapped spelling "cancer".
                                    if (response.body()!!.favorites[0].favoriteValues[i].favoriteValue. equals(keyword,true)) {
                                    ifexist = "yes";
                                        break ;
                                    }
                                }
                            }
                            // Only a found keyword leads to the delete call; otherwise only a log
                            // line is written.
                            if (ifexist=="yes") {
                                DeleteHistoryApi(keyword)
                                Log.d("response","delete karva javanu")
                            }
                            else{
                                Log.d("response","already deleted" )
                            }
                        }
                        -1 ->
                            Log.d("error_1", "-1" + response.message())
                    }
                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse?>, t: Throwable) {
                Log.d("error",
                    t.message
                )
                // The elvis return skips the toast once the fragment has no context, because Toast
                // needs one.
                Toast.makeText(context ?: return, "check your internet connection",
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    /**
     * Sends the single keyword as a one-element list; the response carries the history that
     * remains after the delete.
     */
    private fun DeleteHistoryApi(keyword: String) {
        var userId = sessionManagement.GetUserDetails().get(SessionManagement.KEY_USER_ID)

        var keywords : List<String> = listOf<String>(keyword)
        RetrofitBuilder.instance.retrofit.deletedFavourite(
            userId,
            SendDeleteResponse(
                "History",
                keywords, "PubMed"
            )
        ).enqueue(object : Callback<GetPdfBoxResponse?> {
            override fun onResponse(
                call: Call<GetPdfBoxResponse?>,
                response: Response<GetPdfBoxResponse?>
            ) {
                // The user may have left the screen before the answer came; nothing is left to show.
                if (context == null) return
                if (response.isSuccessful) {
                    when (response.body()!!.errorDetails.code) {
                        0 -> {
                            Toast.makeText(context, "Successfully deleted",Toast.LENGTH_LONG).show()
                            // Clearing comes first so the remaining keywords replace the old rows
                            // instead of being appended after them.
                            arrOfHistory.clear()
                            Log.d("History_out",response.body()!!.favorites.toString())
                            // With nothing left, the existing adapter is notified; it shares the
                            // now-empty arrOfHistory, so every row disappears.
                            if (response.body()!!.favorites.isEmpty()) {
                                Log.d("History",response.body()!!.favorites.toString())
                                historyAdapter.notifyDataSetChanged()
                            } else {
                                Log.d("History_inside",response.body()!!.favorites[0]!!.favoriteValues.toString())
                                // Only the first favorites group is copied; with two groups,
                                // keywords in the second are never shown.
                                for (i in 0 until response.body()!!.favorites[0]!!.favoriteValues.size) {
                                    arrOfHistory.add(response.body()!!.favorites[0]!!.favoriteValues[i].favoriteValue
                                    )
                                }
                                // A fresh layout manager and adapter are set on each non-empty
                                // result, which also resets the list's scroll position.
                                rvSearchHistory.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                                historyAdapter = HistoryAdapter(context!!, arrOfHistory,this@HistoryFragment)
                                rvSearchHistory.adapter = historyAdapter


                            }
                        }
                        -1 ->
                            Log.d("error_1", "-1" + response.message())
                    }
                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse?>, t: Throwable) {
                Log.d("error",
                    t.message
                )
                Toast.makeText(context ?: return, "check your internet connection",
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    /**
     * The list is rebuilt from the server's keywords on each call, as after a delete.
     */
    fun getUserHistory() {
        // The id is logged before the request so a failing lookup can be traced to the user it ran
        // for.
        var userId = sessionManagement.GetUserDetails().get(SessionManagement.KEY_USER_ID)
        Log.d("History_user_Id",userId)

        // Each call issues a new request; overlapping calls each rebuild the list when they
        // return.
        RetrofitBuilder.instance.retrofit.getHistory(
            userId,
            SendGetPdfResponse("History","PubMed")
        ).enqueue(object : Callback<GetPdfBoxResponse?> {
            override fun onResponse(
                call: Call<GetPdfBoxResponse?>,
                response: Response<GetPdfBoxResponse?>
            ) {
                // The user may have left the screen before the answer came; nothing is left to show.
                if (context == null) return
                if (response.isSuccessful) {
                    when (response.body()!!.errorDetails.code) {
                        0 -> {
                            Log.d("History_out",response.body()!!.favorites.toString())
                            // An empty result only shows a toast and leaves arrOfHistory as it
                            // was, so rows from an earlier load stay on screen.
                            if (response.body()!!.favorites.isEmpty()) {
                                Log.d("History",response.body()!!.favorites.toString())
                                Toast.makeText(context, "No History Found",Toast.LENGTH_LONG).show()
                            } else {
                                Log.d("History_inside",response.body()!!.favorites[0]!!.favoriteValues.toString())
                                // Cleared just before refilling, so repeated calls, such as a
                                // reload after a delete, do not duplicate keywords.
                                arrOfHistory.clear()
                               for (i in 0 until response.body()!!.favorites[0]!!.favoriteValues.size) {
                                    arrOfHistory.add(response.body()!!.favorites[0]!!.favoriteValues[i].favoriteValue)
                               }
                                rvSearchHistory.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                                historyAdapter = HistoryAdapter(context!!, arrOfHistory,this@HistoryFragment)
                                rvSearchHistory.adapter = historyAdapter
                            }
                        }
                        -1 ->
                            Log.d("error_1", "-1" + response.message())
                    }
                } else {
                    // On an HTTP error Retrofit's body() is null, so this logs "null"; the error
                    // body is not read.
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse?>, t: Throwable) {
                Log.d("error",
                    t.message
                )
                // As in the other failure handlers, the toast is skipped when the fragment has no
                // context.
                Toast.makeText(context ?: return, "check your internet connection",
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }



}
