/*
 * Shows the signed-in user's favourite PubMed articles as an expandable list where each row can be
 * expanded, shared, or toggled in or out of the server's "Favorites" and "MyArticles" lists.
 * Loading is a chain: initDefine calls GetFavourite, which reads the favourite ids through
 * Retrofit; GetData posts those ids to the search endpoint through OkHttp and parses the reply;
 * ViewData then binds the rows to the adapter and stores them in the local database. Row clicks
 * come back through getPosition, and a favourite or article toggle runs CheckDelete, which calls
 * either UploadFavouriteApi or DeleteApi and recolours the row's icons. All of these share
 * arrOfJournals, which adapter positions index directly. The chain also relies on onAttach and
 * onCreateView having run first, since they set mcontext, the session and the progress dialog.
 */
package com.veltaria.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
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
import com.google.gson.Gson
import com.veltaria.R
import com.veltaria.activity.CreateAccountActivity
import com.veltaria.activity.MainActivity
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.model.Journal
import com.veltaria.model.ModelJournal
import com.veltaria.model.getPdfBox.GetPdfBoxResponse
import com.veltaria.model.getPdfBox.PdxboxFavoriteValuesItem
import com.veltaria.model.sent.SendDeleteResponse
import com.veltaria.model.sent.SendGetPdfResponse
import com.veltaria.model.sent.SendHistoryResponse
import com.veltaria.utils.SessionManagement

import java.io.IOException
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment passes itself to the adapter as the ItemClickCallback, so every row click arrives
 * in getPosition with the row's position.
 */
class FavoriteFragment : Fragment(), ItemClickCallback {
    lateinit var sessionManagement: SessionManagement
    /**
     * The engine is created again on each onCreateView and handed to the adapter. It is stopped in
     * onPause and shut down in onDestroy.
     */
    var textToSpeech: TextToSpeech? = null
    /**
     * This is set in onAttach. The network callbacks use it to read colours and the click handlers
     * use it to build intents, so it is available even if those callbacks run after the view has
     * changed.
     */
    lateinit var mcontext: Context
    /**
     * A new helper is created on every ViewData call.
     */
    lateinit var dbHelper: com.veltaria.databases.DBHelper
    /**
     * The host context must implement BackClickCallback; otherwise the cast in initDefine throws.
     */
    private lateinit var backClickCallback: BackClickCallback
    lateinit var viewFragment: View
    /**
     * GetFavourite shows this dialog, and it is dismissed either where the load chain stops or in
     * GetData's callback.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * This exists only after ViewData has run. getPosition calls notifyDataSetChanged on it, so
     * that method depends on the list having been bound first.
     */
    lateinit var expandCollapseJournalAdapter: com.veltaria.adapter.ExpandCollapseJournalAdapter
    lateinit var txt_no_found_favourite: TextView
    /**
     * GetData replaces this list with the parsed results, and ViewData then inserts ad
     * placeholders into the same list object. Adapter positions therefore match indexes here,
     * placeholders included.
     */
    var arrOfJournals: ArrayList<ModelJournal> = ArrayList()
    /**
     * The `!!` is needed because toMediaTypeOrNull returns null for a string it cannot parse. This
     * literal is a valid media type.
     */
    val MEDIA_TYPE = "application/json".toMediaTypeOrNull()!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        // The view is not attached to the container here, because the fragment manager attaches
        // the returned view itself.
        val v = inflater.inflate(R.layout.fragment_favorite, container, false)
        val activityContext: Context? = activity

        // Initialisation finishes asynchronously. Any status other than ERROR is treated as
        // success and sets English as the language.
        val listener = TextToSpeech.OnInitListener {
            if (it != TextToSpeech.ERROR) {
                textToSpeech?.language = Locale.ENGLISH
            } else {
                Toast.makeText(context!!, "Error, Try Again", Toast.LENGTH_SHORT).show()
            }
        }
        // An engine from an earlier view of this fragment is shut down first.
        textToSpeech?.shutdown()
        // The engine is built from the host activity, which is captured before the listener can
        // run.
        textToSpeech = TextToSpeech(activityContext, listener)
        progressDialog = ProgressDialog(context!!)
        progressDialog.setMessage("Loading..")
        sessionManagement = SessionManagement(context!!)
        // This label is shown only when the server returns no favourites at all.
        txt_no_found_favourite = v.findViewById(R.id.txt_no_found_favourite)
        return v
    }


    /**
     * The view is stored before initDefine runs, because initDefine and ViewData look up their
     * widgets through it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewFragment = view
        initDefine()
    }

    /**
     * Sets up the header: the history icon is hidden, the title is fixed, and the back arrow
     * delegates to the host. It then starts the load chain.
     */
    private fun initDefine() {
        val ivhistory = viewFragment.findViewById<ImageView>(R.id.ivhistory)
        ivhistory.visibility = View.GONE
        backClickCallback = (context as BackClickCallback)
        val tvFragmentTitle = (viewFragment.findViewById<TextView>(R.id.tvFragmentTitle))
        tvFragmentTitle.text = "Favorites"
        viewFragment.findViewById<ImageView>(R.id.ivBack)
            .setImageResource(R.drawable.ic_new_back)
        viewFragment.findViewById<ImageView>(R.id.ivBack)
            .setColorFilter(context!!.resources.getColor(R.color.colorWhite))
        viewFragment.findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    backClickCallback.onClickBack()
                }
            })
        // This is the first network call; everything that fills the list follows from it.
        GetFavourite()
    }

    /**
     * Dispatches on the id of the clicked view. The collapsed and expanded copies of each icon are
     * both passed in, so a toggle can recolour both and keep them in step whichever one was
     * tapped.
     */
    override fun getPosition(
        view: View,
        position: Int,
        ivFavorite: ImageView,
        ivExFavorite: ImageView,
        ivArticle: ImageView,
        ivExArticle: ImageView
    ) {
        when {
            view.id == R.id.llCellJournal -> {

                // Setting isSelected expands the row, and redrawing the whole list makes the
                // adapter pick up the change.
                arrOfJournals[position].isSelected = true
                expandCollapseJournalAdapter.notifyDataSetChanged()
            }
            view.id == R.id.ivCollapse -> {
                // The collapse icon clears the same flag that the row click sets.
                arrOfJournals[position].isSelected = false
                expandCollapseJournalAdapter.notifyDataSetChanged()
            }
            (view.id == R.id.ivFavorite) || (view.id == R.id.ivExFavorite) -> {
                //favourite
                val objJournal = arrOfJournals[position]
                // A logged-in user's tap checks the server's "Favorites" list and toggles this id
                // in it. A guest is sent to CreateAccountActivity with type "login".
                if (sessionManagement.isLoggedIn) {
                    CheckDelete(ivFavorite, objJournal.journalId, "Favorites", ivExFavorite)
                } else {
                    val intent = Intent(mcontext, CreateAccountActivity::class.java)
                    intent.putExtra("type", "login")
                    startActivity(intent)
                }
            }
            (view.id == R.id.ivArticle) || (view.id == R.id.ivExArticle) -> {
                val objJournal = arrOfJournals[position]
                if (sessionManagement.isLoggedIn) {
                    // This follows the same toggle flow as favourites, but against the server's
                    // "MyArticles" list.
                    CheckDelete(ivArticle, objJournal.journalId, "MyArticles", ivExArticle)
                } else {
                    val intent = Intent(mcontext, CreateAccountActivity::class.java)
                    intent.putExtra("type", "login")
                    startActivity(intent)
                }
            }
            (view.id == R.id.ivShare) || (view.id == R.id.ivExShare) -> {
                val objJournal = arrOfJournals[position]
                // The shared text is a PubMed link built from the row's PMID, and it is offered
                // through the system chooser.
                val pmId = objJournal.journalPmid
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://www.ncbi.nlm.nih.gov/pubmed/$pmId"
                )
                startActivity(Intent.createChooser(sendIntent, "Share using"))
            }
        }
    }

    override fun onDestroy() {
        // Stops the speech and releases the engine, which onPause only silences.
        if (textToSpeech != null) {
            playReset()
        }
        super.onDestroy()
    }

    override fun onPause() {
        // Only the speech stops: a new engine is created only in onCreateView, so the engine is
        // kept for after a resume and released in onDestroy.
        textToSpeech?.stop()
        super.onPause()
    }

    /**
     * Stops any speech in progress and then releases the engine, which cannot be used after
     * shutdown. This is called only from onDestroy.
     */
    private fun playReset() {
        textToSpeech?.stop()
        textToSpeech?.shutdown()
    }

    /**
     * Removes one id from the list named by type. On reply code 0 it turns both icons white, which
     * is the unmarked look that UploadFavouriteApi reverses with orange. Code -1 and HTTP failures
     * are only logged, and any other code changes nothing.
     */
    private fun DeleteApi(
        journalId: String,
        type: String,
        likeUnlikeImage: ImageView,
        likeUnlikeImageEx: ImageView
    ) {
        // The user id read from the session map is passed to the call as it is.
        val userId = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID]

        val deleteIds = ArrayList<String>()
        deleteIds.add(journalId)
        // The request carries the list type, a one-element id list and the source "PubMed".
        val sendDelete = SendDeleteResponse(type, deleteIds, "PubMed")
        RetrofitBuilder.instance.retrofit
            .deletedFavourite(userId, sendDelete).enqueue(object : Callback<GetPdfBoxResponse> {
                override fun onResponse(
                    call: Call<GetPdfBoxResponse>,
                    response: Response<GetPdfBoxResponse>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()!!.errorDetails.code == 0) {
                            likeUnlikeImage.setColorFilter(
                                mcontext.resources.getColor(
                                    R.color.colorWhite
                                )
                            )
                            likeUnlikeImageEx.setColorFilter(
                                mcontext.resources.getColor(
                                    R.color.colorWhite
                                )
                            )
                            Log.d("response", "successfully deleted" + response.message())
                        } else if (response.body()!!.errorDetails.code == -1) {
                            Log.d(
                                "error_1",
                                "" + response.body()!!.errorDetails.code + response.message()
                            )
                        }
                    } else {
                        Log.d("error", response.body().toString())
                    }
                }

                override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                    Log.d("error", t.message)
                    // If the fragment has no context any more, the elvis operator returns from
                    // onFailure and no toast is shown.
                    Toast.makeText(
                        context ?: return,
                        "check your internet connection",
                        Toast.LENGTH_LONG
                    ).show()                }
            })
    }

    /**
     * Adds one id to the list named by type. On reply code 0 it turns both icons orange to mark
     * the row, and on -1 it shows the raw code. A null code or an unsuccessful HTTP reply changes
     * nothing visible.
     */
    private fun UploadFavouriteApi(
        type: String,
        journalId: String,
        likeUnlikeImage: ImageView,
        likeUnlikeImageEx: ImageView
    ) {
        val userId = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID]
        val journalIds = ArrayList<String>()
        journalIds.add(journalId)
        // The arguments here come in the order source, type, ids, unlike SendDeleteResponse, which
        // takes type first.
        val sendHistory = SendHistoryResponse("PubMed", type, journalIds)
        RetrofitBuilder.instance.retrofit
            .uploadHistory(userId, sendHistory)
            .enqueue(object : Callback<com.veltaria.model.uploadHistory.UploadHistoryResponse> {
                override fun onResponse(
                    call: Call<com.veltaria.model.uploadHistory.UploadHistoryResponse>,
                    response: Response<com.veltaria.model.uploadHistory.UploadHistoryResponse>
                ) {
                    if (response.isSuccessful) {
                        val code = response.body()!!.code
                        // The code field can be null, so it is checked before being compared.
                        if (code != null && code == 0) {
                            likeUnlikeImage.setColorFilter(
                                mcontext.resources.getColor(
                                    R.color.colorOrange
                                )
                            )
                            likeUnlikeImageEx.setColorFilter(
                                mcontext.resources.getColor(
                                    R.color.colorOrange
                                )
                            )

                        } else if (code != null && code == -1) {
                            Toast.makeText(context, "-1", Toast.LENGTH_LONG).show()
                        }
                        Log.d("response", "" + code)
                    }
                }

                override fun onFailure(
                    call: Call<com.veltaria.model.uploadHistory.UploadHistoryResponse>,
                    t: Throwable
                ) {
                    Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG)
                        .show()
                }
            })
    }


    /**
     * Shows the dialog and then asks for the "Favorites" list. If the list has entries, the dialog
     * stays up and GetData dismisses it later. If the list is empty, the dialog is dismissed and
     * the not-found label is shown.
     */
    private fun GetFavourite() {
        progressDialog.show()
        val userId = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID]
        val sendGetPdf = SendGetPdfResponse("Favorites", "PubMed")
        RetrofitBuilder.instance.retrofit
            .getPdfBoxPdf(userId, sendGetPdf).enqueue(object : Callback<GetPdfBoxResponse> {
                override fun onResponse(
                    call: Call<GetPdfBoxResponse>,
                    response: Response<GetPdfBoxResponse>
                ) {
                    if (response.isSuccessful) {

                        if (response.body()!!.errorDetails.code == 0) {
                            Log.d("response_favo", response.body().toString())
                            val alId = ArrayList<String>()
                            if (response.body()!!.favorites.isNotEmpty()) {
                                txt_no_found_favourite.visibility = View.GONE
                                // Only the first group in favorites is read. Each entry's
                                // favoriteValue is one id to look up.
                                for (j in 0 until response.body()!!.favorites[0].favoriteValues.size) {
                                    alId.add(response.body()!!.favorites[0].favoriteValues[j].favoriteValue)
                                }
                                // The dialog is still showing at this point; GetData's callback
                                // closes it.
                                GetData(alId)

                            } else {
                                progressDialog.dismiss()
                                txt_no_found_favourite.visibility = View.VISIBLE
                            }
                        } else if (response.body()!!.errorDetails.code == -1) {
                            progressDialog.dismiss()
                            Log.d(
                                "error_1",
                                "" + response.body()!!.errorDetails.code + response.message()
                            )
                        }
                    } else {
                        progressDialog.dismiss()
                        Log.d("error", response.body().toString())
                    }
                }

                override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                    Log.d("error", t.message)
                    progressDialog.dismiss()
                    Toast.makeText(
                        context ?: return,
                        "check your internet connection",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
    }

    /**
     * Posts the ids to BASE_URL + "search" with a new OkHttp client on each call. OkHttp runs the
     * callbacks on a worker thread, so all UI work is posted back through runOnUiThread, and only
     * when the host is a MainActivity.
     */
    private fun GetData(alIds: ArrayList<String>) {
        val jsonObject = JSONObject()
        // For example, ids ["123","456"] become the body {"Ids":["123","456"]}.
        jsonObject.put("Ids", JSONArray(alIds))
        Log.d("postdata", jsonObject.toString())
        val body = RequestBody.create(MEDIA_TYPE, jsonObject.toString())
        val request = Request.Builder()
            .url(com.veltaria.constants.ConstantValue.BASE_URL + "search")
            .post(body)
            .build()

        val client = OkHttpClient()
        client.newCall(request).enqueue(object : okhttp3.Callback {
            // When the host is a MainActivity, this dismisses the dialog and shows a toast
            // containing "0".
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                (context as? MainActivity)?.runOnUiThread {
                    progressDialog.dismiss()

                    Toast.makeText(activity!!.applicationContext, "0", Toast.LENGTH_LONG).show()

                }
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {

                // Read data in the worker thread
                val myString = response.body!!.string()
                // The context is null once the user has left the screen; nothing is shown then.
                (context as? MainActivity)?.runOnUiThread {
                    progressDialog.dismiss()
                    // An error page or other non-JSON body is read as a reply without results.
                    val myObj = try { JSONObject(myString) } catch (e: JSONException) { JSONObject() }
                    // A reply without a "results" key shows nothing beyond closing the dialog. If
                    // "results" is present but is not an array, a "No data Available" toast is
                    // shown instead.
                    if (myObj.has("results")) {
                        val jsonArray = myObj.optJSONArray("results")
                        val arrOfJournal = ArrayList<ModelJournal>()
                        if (jsonArray != null) {
                            val len = jsonArray.length()
                            for (i in 0 until len) {
                                val jsonObjJournal = jsonArray.optJSONObject(i)
                                val objJournal = ModelJournal()

                                // optString returns "" for any missing key, so absent fields
                                // become empty strings rather than causing errors.
                                objJournal.journalId = jsonObjJournal.optString("Id")
                                objJournal.journalPmid = jsonObjJournal.optString("PMID")
                                // With org.json, a JSON null read through optString comes back as
                                // the text "null", which is stored here as an empty PMC.
                                if (jsonObjJournal.optString("PMC") == "null") {
                                    objJournal.journalPMC = ""
                                } else {
                                    objJournal.journalPMC = jsonObjJournal.optString("PMC")
                                }
                                objJournal.journalArticleDate =
                                    jsonObjJournal.optString("ArticleDate")
                                objJournal.journalArticleTitle = jsonObjJournal.optString("Title")
                                objJournal.journalPages = jsonObjJournal.optString("Pages")
                                objJournal.journalDOI = jsonObjJournal.optString("DOI")
                                objJournal.journalAbstract = jsonObjJournal.optString("Abstract")
                                // A missing Authors array gives an empty author list.
                                val jsonArrayAuthors = jsonObjJournal.optJSONArray("Authors") ?: JSONArray()
                                val arrAuthors = ArrayList<String>()
                                for (j in 0 until jsonArrayAuthors.length()) {
                                    arrAuthors.add(jsonArrayAuthors.getString(j))
                                }
                                objJournal.journalAuthors = arrAuthors
                                // A missing Journal object is replaced with an empty one, so every
                                // journal field below becomes "".
                                val jsonJournal = jsonObjJournal.optJSONObject("Journal") ?: JSONObject()
                                val objJournalInfo = Journal()
                                objJournalInfo.journalISSN = jsonJournal.optString("ISSN")
                                objJournalInfo.journalISSNType = jsonJournal.optString("ISSNType")
                                objJournalInfo.journalVolume = jsonJournal.optString("Volume")
                                objJournalInfo.journalIssue = jsonJournal.optString("Issue")
                                objJournalInfo.journalPubDate = jsonJournal.optString("PubDate")
                                objJournalInfo.journalTitle = jsonJournal.optString("Title")
                                objJournalInfo.journalISOAbbreviation =
                                        jsonJournal.optString("ISOAbbreviation")
                                objJournalInfo.journalImpactFactor =
                                        jsonJournal.optString("ImpactFactor")
                                objJournal.journal = objJournalInfo
                                // An article without a Citation object gets an empty cited count.
                                if (jsonObjJournal.optJSONObject("Citation") != null) {
                                    val jsonCitation = jsonObjJournal.optJSONObject("Citation")
                                    objJournal.cTimesCited = jsonCitation.optString("TimesCited")
                                } else {
                                    objJournal.cTimesCited = ""
                                }

                                arrOfJournal.add(objJournal)
                            }
                            // The field is replaced before ViewData is called, so getPosition
                            // indexes the same list that the adapter shows.
                            arrOfJournals = arrOfJournal
                            ViewData(arrOfJournals)
                            // This only logs the first id as a check, and only when there are
                            // rows.
                            if (arrOfJournals.isNotEmpty()) {
                                Log.d("data", arrOfJournals[0].journalId)
                            }

                        } else {
                            Toast.makeText(
                                activity!!.applicationContext,
                                "No data Available",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        })
    }

    /**
     * Prepares the rows and shows them. Unless the session records that ads are removed, empty
     * ModelJournal placeholders are inserted into the list. Titled rows are numbered from 1, the
     * adapter is built over this same list, and each row id is stored in the local database.
     */
    internal fun ViewData(arrOfJournals: ArrayList<ModelJournal>) {
        var index = 1

        // A missing value becomes the text "null", which does not match, so ads are inserted in
        // that case.
        val removeAdsStatus = sessionManagement.GetUserDetails()[SessionManagement.KEY_REMOVE_ADS].toString()
        if (removeAdsStatus.equals("remove ads successfully", ignoreCase = true)) {
            Log.d("ads", "remove successfully")
        } else {
            if (sessionManagement.GetUserDetails()[SessionManagement.KEY_REMOVE_ADS].toString().equals(
                    "remove ads successfully",
                    ignoreCase = true
                )
            ) {
                Log.d("ads", "remove successfully")
            } else {
                // Insert an empty ad placeholder after every two journals
                var count = 2
                // The index range is fixed before the loop starts, so inserting items does not
                // extend it. With six journals A to F, a placeholder goes in at index 2 and count
                // becomes 5, then another at index 5, giving A,B,ad,C,D,ad,E,F. With five
                // journals, index 5 is never reached, so only one placeholder is inserted.
                for (i in arrOfJournals.indices) {
                    if (i == count) {
                        val ads = ModelJournal()
                        arrOfJournals.add(count, ads)
                        count += 3
                    }
                }
            }
        }

        for (i in arrOfJournals.indices) {
            val objArticle = arrOfJournals[i]
            // A row with an empty title gets no number and does not use up an index, so titled
            // rows are numbered consecutively even when untitled rows sit between them.
            if (!objArticle.journalArticleTitle.equals("")) {
                objArticle.journalIndex = index
                index++
            }
        }
        // A new helper is created here because this method runs again whenever the list reloads.
        dbHelper = com.veltaria.databases.DBHelper(context!!)
        viewFragment.findViewById<RecyclerView>(R.id.rvJounals).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The adapter receives the same list object, the speech engine, and this fragment as the
        // click callback. Changes to isSelected therefore appear after notifyDataSetChanged.
        expandCollapseJournalAdapter = com.veltaria.adapter.ExpandCollapseJournalAdapter(
            context!!,
            textToSpeech,
            arrOfJournals,
            this,
            dbHelper
        )
        viewFragment.findViewById<RecyclerView>(R.id.rvJounals).adapter =
            expandCollapseJournalAdapter
        // Placeholder rows are checked as well, using their journalId. For every id not yet
        // stored, the whole list is written as JSON alongside that id, so three new rows mean
        // three inserts, each carrying the full list.
        for (i in 0 until arrOfJournals.size) {
            val isfavourite = dbHelper.isFavouriteOrNot(arrOfJournals[i].journalId)
            if (isfavourite) {
                Log.d("check_database", "already_database")
            } else {
                dbHelper.insertFavourite(arrOfJournals[i].journalId,Gson().toJson(arrOfJournals))
            }
        }
    }

    /**
     * This context is kept for the network callbacks and intents, which may run when the
     * fragment's own context accessor is not the one wanted.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mcontext = context
    }

    /**
     * Decides the toggle direction from the server's current list rather than from local state. If
     * journalId is already in the list of the given type, DeleteApi removes it; otherwise
     * UploadFavouriteApi adds it. An empty favorites array always leads to an add.
     */
    private fun CheckDelete(
        likeUnlikeImage: ImageView,
        journalId: String,
        type: String,
        likeUnlikeImageEx: ImageView
    ) {
        val userId = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID]
        val sendGetPdf = SendGetPdfResponse(type, "PubMed")
        RetrofitBuilder.instance.retrofit
            .getPdfBoxPdf(userId, sendGetPdf).enqueue(object : Callback<GetPdfBoxResponse> {
                override fun onResponse(
                    call: Call<GetPdfBoxResponse>,
                    response: Response<GetPdfBoxResponse>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()!!.errorDetails.code == 0) {
                            if (response.body()!!.favorites.isNotEmpty()) {
                                // Entries with a null value are skipped, and the loop stops at the
                                // first match. For example, with values ["ab12","cd34"] and
                                // journalId "AB12", the comparison ignores case, matches at j = 0
                                // and leads to DeleteApi.
                                var check = "no"
                                for (j in 0 until response.body()!!.favorites[0].favoriteValues.size) {
                                    val item: PdxboxFavoriteValuesItem =
                                        response.body()!!.favorites[0].favoriteValues[j]
                                    if (item.favoriteValue != null) {
                                        check =
                                            if (response.body()!!.favorites[0].favoriteValues[j].favoriteValue.equals(
                                                    journalId,
                                                    ignoreCase = true
                                                )
                                            ) {
                                                "yes"
                                            } else {
                                                "no"
                                            }
                                        if (check == "yes") {
                                            break
                                        }
                                    }
                                }
                                if (check == "no") {
                                    UploadFavouriteApi(
                                        type,
                                        journalId,
                                        likeUnlikeImage,
                                        likeUnlikeImageEx
                                    )
                                } else {
                                    DeleteApi(
                                        journalId,
                                        type,
                                        likeUnlikeImage,
                                        likeUnlikeImageEx
                                    )
                                }
                            } else {
                                // With no groups at all in favorites, there is nothing to match
                                // against, so the id is added.
                                UploadFavouriteApi(
                                    type,
                                    journalId,
                                    likeUnlikeImage,
                                    likeUnlikeImageEx
                                )
                            }
                        } else if (response.body()!!.errorDetails.code == -1) {
                            Log.d(
                                "error_1",
                                "" + response.body()!!.errorDetails.code + response.message()
                            )
                        }
                    } else {
                        Log.d("error", response.body().toString())
                    }
                }

                // Only a transport failure reaches this callback. An unsuccessful HTTP status goes
                // to onResponse instead.
                override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                    Log.d("error", t.message)
                    Toast.makeText(
                        context ?: return,
                        "check your internet connection",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
    }

}
