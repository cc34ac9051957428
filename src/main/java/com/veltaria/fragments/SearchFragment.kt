/*
 * Shows search results for a keyword, passed in the arguments, as a paged list of journals whose
 * rows can be expanded, and lets a logged-in user expand rows, toggle favorites and saved
 * articles, share, download PDFs or open an article. Results live in the shared
 * ConstantValue.arrOfModelJournal list. getJournal fills it page by page through ApiInterface, the
 * adapter displays it, and the scroll listener asks for the next page when the list reaches its
 * bottom. A second path fills the same list one journal at a time through setModelJournal,
 * setImpactFactor and setCitation, with loadNext counting progress. Favorite and article toggles
 * first read the user's list from the server, then add or delete, and downloaded PDFs are uploaded
 * unless the server already lists a file of that name.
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
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.example.ibc.retrofit.RetrofitBuilder
import com.veltaria.R
import com.veltaria.activity.CreateAccountActivity
import com.veltaria.adapter.ExpandCollapseJournalAdapter
import com.veltaria.constants.ConstantValue
import com.veltaria.databases.DBHelper
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.FragmentCallback
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.interfaces.ModelJournalCallback
import com.veltaria.interfaces.ResponseCallback
import com.veltaria.interfaces.SearchCallback
import com.veltaria.model.ModelArrayOfJournal
import com.veltaria.model.ModelJournal
import com.veltaria.model.getPdfBox.GetPdfBoxResponse
import com.veltaria.model.sent.SendDeleteResponse
import com.veltaria.model.sent.SendGetPdfResponse
import com.veltaria.model.sent.SendHistoryResponse
import com.veltaria.model.uploadHistory.UploadHistoryResponse
import com.veltaria.rest.ApiInterface
import com.veltaria.utils.SessionManagement
import com.veltaria.utils.Utils

import kotlinx.android.synthetic.main.fragment_search.view.*

import java.io.File
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The host activity must implement BackClickCallback and FragmentCallback, because initDefine
 * casts its context to both. The fragment passes itself as the callback to ApiInterface and to the
 * adapter.
 */
class SearchFragment : Fragment(), ResponseCallback, ItemClickCallback, SearchCallback {
    /*
     * totalPage: Total count of Page
     * journalAdapter: Adapter
     */

    var totalPage = 0
    /**
     * 1-based number of the page last requested. It is raised before a request and stepped back
     * when no request goes out or a later page comes back empty, so it stays on the last page
     * actually loaded.
     */
    var pageNo = 1
    /**
     * Countdown for loadNext. Reset to 50, it drops by one per call and ends a run when it reaches
     * -1, which is after 51 calls without a reset.
     */
    var sizeCount = 50
    lateinit var journalAdapter: ExpandCollapseJournalAdapter
    lateinit var dbHelper: DBHelper
    lateinit var progressDialog: ProgressDialog
    lateinit var viewSearch: View
    lateinit var modelJournalCallback: ModelJournalCallback
    lateinit var sessionManagement: SessionManagement
    private lateinit var backClickCallback: BackClickCallback
    /**
     * Set in onAttach. The network callbacks use it for colors and file paths.
     */
    lateinit var mcontext: Context
    lateinit var fragmentCallback: FragmentCallback
    /**
     * Nullable because it is created in onCreateView and released in onDestroyView.
     */
    var textToSpeech: TextToSpeech? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment recreated with its activity finds the shared list still filled, so the paging
        // state saved with it comes back too.
        savedInstanceState?.let {
            totalPage = it.getInt("totalPage")
            pageNo = it.getInt("pageNo")
        }
    }

    /**
     * Saved so that onCreate can restore them when the shared journal list survives recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("totalPage", totalPage)
        outState.putInt("pageNo", pageNo)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Created in onCreateView, before onViewCreated builds any adapter, so the textToSpeech!!
        // passed to the adapter is non-null. The language is set only when the engine starts
        // without error. onDestroyView shuts it down.
        textToSpeech = TextToSpeech(activity) { i ->
            if (i != TextToSpeech.ERROR) {
                textToSpeech?.language = Locale.ENGLISH
            } else {
                Toast.makeText(context!!, "Error, Try Again", Toast.LENGTH_SHORT).show()
            }
        }

        // onViewCreated receives this inflated view and keeps it as viewSearch.
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the engine. Any adapter built in this view's lifetime was given this same
        // instance.
        textToSpeech?.shutdown()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mcontext = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewSearch = view
        // viewSearch must be assigned before initDefine, since every step there reaches the views
        // through it.
        initDefine()
    }

    private fun initDefine() {
        // The cast throws ClassCastException if the host activity does not implement
        // BackClickCallback. The same holds for FragmentCallback further down.
        backClickCallback = context as BackClickCallback
        val args = arguments
        // term is set by newInstance. A missing arguments bundle or a missing term fails here with
        // a NullPointerException.
        val term = args!!.getString("term")
        // Stored globally because getJournal, the history calls and the title all read
        // ConstantValue.searchKeyword.
        ConstantValue.searchKeyword = term!!
        dbHelper = DBHelper(context)
        progressDialog = ProgressDialog(mcontext)
        progressDialog.setMessage("Loading")
        sessionManagement = SessionManagement(activity!!.applicationContext)
        // initAction registers listeners on viewSearch, which onViewCreated has already set.
        initAction()
        viewSearch.ivhistory.visibility = View.GONE
        viewSearch.ivBack.setImageResource(R.drawable.ic_new_back)
        viewSearch.ivBack.setColorFilter(context!!.resources.getColor(R.color.colorWhite))
        fragmentCallback = context as FragmentCallback
        viewSearch.progressBar.visibility = View.VISIBLE
        viewSearch.tvFragmentTitle.text = ConstantValue.searchKeyword
        viewSearch.rvJournals.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // The journal list lives in ConstantValue and outlives this fragment. When it already
        // holds results, they are shown again without a new request, and pageNo and totalPage
        // keep their values.
        if (ConstantValue.arrOfModelJournal.isEmpty()) {
            // On a first load page 1 is requested, and the keyword is added to search history
            // once.
            pageNo = 1
            getJournal(1.toString())
            // Inserted only when absent, so repeating a search adds no duplicate history rows.
            if (!dbHelper.isHistory(ConstantValue.searchKeyword)) {
                dbHelper.insertHistory(ConstantValue.searchKeyword)
            }

        } else {
            viewSearch.progressBar.visibility = View.GONE
            journalAdapter = ExpandCollapseJournalAdapter(context!!, textToSpeech!!, ConstantValue.arrOfModelJournal, this, dbHelper)
            viewSearch.rvJournals.adapter = journalAdapter

        }
    }

    private fun initAction() {
        viewSearch.rvJournals.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // False means the list cannot scroll further down, so the last row is on screen.
                // Only the idle state counts, and not while a page is loading (spinner shown).
                // pageNo is advanced before the range check, and pages beyond totalPage are not
                // requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) &&
                        viewSearch.progressBar.visibility != View.VISIBLE) {
                    pageNo++
                    if (pageNo <= totalPage) {
                        viewSearch.progressBar.visibility = View.VISIBLE
                        getJournal(pageNo.toString())
                    }
                }
            }
        })

        viewSearch.ivBack.setOnClickListener {
            // The back arrow hands control to the host activity.
            backClickCallback.onClickBack()
        }
    }

    private fun getJournal(pageNo: String) {
        // The spinner doubles as the loading flag that the scroll listener checks. It is shown
        // before the request and hidden in getModelArrJournal or in the offline branch.
        if (Utils.isOnline(context!!)) {
            viewSearch.progressBar.visibility = View.VISIBLE
            // Passes this fragment as the ResponseCallback, and the page number goes as a string.
            ApiInterface.getJournalByPage(context!!, ConstantValue.searchKeyword, pageNo, this)
        } else {
            // Nothing is asked for, so the spinner goes and the page number steps back.
            viewSearch.progressBar.visibility = View.GONE
            this.pageNo--
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Receives a fetched page. An empty shared list means this is the first page, so the page
     * count is derived and a new adapter is attached. Otherwise rows are appended and only the new
     * range is announced to the adapter.
     */
    override fun getModelArrJournal(modelArrayOfJournal: ModelArrayOfJournal) {
        viewSearch.progressBar.visibility = View.GONE

        if (ConstantValue.arrOfModelJournal.isEmpty()) {
            // Example: 120 records at 50 per page gives 2.4.
            val pages: Float = modelArrayOfJournal.totalRecords.toFloat() / ConstantValue.RECORD_PER_PAGE

            val pagesText = pages.toString()
            // The digits after the point decide whether to round up. For 2.4 they are 4, so
            // totalPage is 3. For 2.0 they are 0, so totalPage stays 2. Together this works as a
            // ceiling.
            val decimals = pagesText.substring(pagesText.indexOf(".") + 1).toInt()
            totalPage = 0
            totalPage = if (decimals > 0) {
                pages.toInt() + 1
            } else {
                pages.toInt()
            }

            // The adapter is built only after the list holds the first page.
            addToMainArray(modelArrayOfJournal.arrOfJournal)

            journalAdapter = ExpandCollapseJournalAdapter(mcontext, textToSpeech!!, ConstantValue.arrOfModelJournal, this, dbHelper)
            viewSearch.rvJournals.adapter = journalAdapter
        } else {
            // An empty later page means paging went past the end, so pageNo steps back to the last
            // page loaded.
            if (modelArrayOfJournal.arrOfJournal.isEmpty()) {
                this.pageNo--
            } else {
                addToMainArray(modelArrayOfJournal.arrOfJournal)
                // addToMainArray grew arrOfJournal in place, so its size includes any placeholder
                // rows. The range starts at the shared list's size before appending: with 10
                // existing rows and 8 new ones it is start 10, count 8.
                journalAdapter.notifyItemRangeInserted(ConstantValue.arrOfModelJournal.size - modelArrayOfJournal.arrOfJournal.size, modelArrayOfJournal.arrOfJournal.size)
            }
        }
    }

    /**
     * Appends one page to the shared list. Unless the session records ads as removed, it first
     * inserts blank ModelJournal rows. It then numbers the titled rows and updates the title.
     */
    private fun addToMainArray(arrOfJournal: ArrayList<ModelJournal>) {
        // j is the next insertion index: 2, then 5, 8 and so on.
        var j = 2
        if (sessionManagement.GetUserDetails()[SessionManagement.KEY_REMOVE_ADS].toString().equals("remove ads successfully", ignoreCase = true)) {
            Log.d("ads", "remove successfully")

        } else {
            // insert an empty entry as an ad slot after every few journals
            for (i in 0 until arrOfJournal.size) {
                // The loop range uses the page size before any insertion. A 6-row page gets blank
                // rows at 2 and 5 and ends with 8 rows, and each row that was at j moves to j+1.
                if (i == j) {
                    arrOfJournal.add(j, ModelJournal())
                    j += 3
                }
            }
        }
        var index = 1
        // Only rows with a non-empty title get a number, so numbering runs 1, 2, 3 over those rows
        // and skips the rest. index starts at 1 on each call.
        for (i in 0 until arrOfJournal.size) {
            if (arrOfJournal[i].journalArticleTitle != "") {
                arrOfJournal[i].journalIndex = index
                index++
            }
            ConstantValue.arrOfModelJournal.add(arrOfJournal[i])
        }
        // index - 1 is the number of rows numbered in this call.
        viewSearch.tvFragmentTitle.text = ConstantValue.searchKeyword + " (" + (index - 1) + ") "
    }

    /**
     * Receives the full list of journal IDs for the keyword. An empty list only shows a toast.
     * Otherwise the history is refreshed, the IDs are stored globally, and the counters are reset
     * before the first loadNext.
     */
    override fun setAllID(arrOfIDListParam: ArrayList<String>) {
        if (arrOfIDListParam.isEmpty()) {
            Toast.makeText(context, "No Record found", Toast.LENGTH_SHORT).show()
        } else {
            if (!dbHelper.isHistory(ConstantValue.searchKeyword)) {
                dbHelper.insertHistory(ConstantValue.searchKeyword)
            } else {
                // An existing keyword is deleted and inserted again instead of being left in
                // place, so it is stored as a new row.
                dbHelper.deleteHistory(ConstantValue.searchKeyword)
                dbHelper.insertHistory(ConstantValue.searchKeyword)
            }
            ConstantValue.arrOfJournalID = arrOfIDListParam
            // Set to -1 so that the loadNext below moves it to 0, the first ID.
            ConstantValue.indexPosition = -1
            sizeCount = 50

            loadNext()
        }
    }

    /**
     * Appends one journal and ignores an empty journalId. Its number is the list size plus one, so
     * with 4 rows it gets 5. setImpactFactor and setCitation then write to the last row, so for
     * the same journal they must come after this call.
     */
    override fun setModelJournal(modelJournal: ModelJournal) {
        if (modelJournal.journalId != "") {
            modelJournal.journalIndex = ConstantValue.arrOfModelJournal.size + 1
            ConstantValue.arrOfModelJournal.add(modelJournal)
        }

    }

    override fun setImpactFactor(impactFactor: String) {
        if (!ConstantValue.arrOfModelJournal.isEmpty()) {
            // Writes to the last row, the one setModelJournal just added. With an empty list the
            // value is dropped.
            ConstantValue.arrOfModelJournal[ConstantValue.arrOfModelJournal.size - 1].journal.journalImpactFactor = impactFactor
        }
    }

    override fun setCitation(citation: String) {
        if (!ConstantValue.arrOfModelJournal.isEmpty()) {
            ConstantValue.arrOfModelJournal[ConstantValue.arrOfModelJournal.size - 1].cTimesCited = citation
        }

        // The first citation attaches the adapter. Later ones announce the newly added last row.
        if (!::journalAdapter.isInitialized) {
            journalAdapter = ExpandCollapseJournalAdapter(context!!, textToSpeech!!, ConstantValue.arrOfModelJournal, this, dbHelper)
            viewSearch.rvJournals.adapter = journalAdapter
        } else {
            journalAdapter.notifyItemInserted(ConstantValue.arrOfModelJournal.size - 1)
        }

        // Each completed journal advances the counters.
        loadNext()
    }

    /**
     * Advances the ID cursor and the countdown. When the cursor passes the last ID, or the
     * countdown reaches -1, the countdown is reset and the spinner hidden. With 3 IDs, the call
     * from setAllID moves the cursor to 0, and the third call after that reaches 3 and ends the
     * run.
     */
    override fun loadNext() {
        ConstantValue.indexPosition++
        sizeCount--
        if (ConstantValue.indexPosition >= ConstantValue.arrOfJournalID.size || sizeCount == -1) {
            sizeCount = 50
            viewSearch.progressBar.visibility = View.GONE
        }
    }

    /**
     * Dispatches adapter clicks by view id. Every branch except go-to-article first calls
     * Utils.clickintertialAds and then requires a login. Without one it opens
     * CreateAccountActivity with type login instead of acting. Paired ids match the collapsed and
     * the expanded form of the same control.
     */
    override fun getPosition(view: View, position: Int,
                             ivFavorite: ImageView, ivExFavorite: ImageView,
                             ivArticle: ImageView, ivExArticle: ImageView) {
        if (view.id == R.id.llCellJournal) {
            Utils.clickintertialAds(activity!!.applicationContext)
            if (sessionManagement.isLoggedIn) {
                // llCellJournal sets isSelected and ivCollapse clears it. notifyItemChanged makes
                // the adapter redraw that row.
                ConstantValue.arrOfModelJournal[position].isSelected = true
                journalAdapter.notifyItemChanged(position)
            } else {
                val intent = Intent(context, CreateAccountActivity::class.java)
                intent.putExtra("type", "login")
                startActivity(intent)
            }
        } else if (view.id == R.id.ivCollapse) {
            Utils.clickintertialAds(activity!!.applicationContext)
            if (sessionManagement.isLoggedIn) {
                ConstantValue.arrOfModelJournal[position].isSelected = false
                journalAdapter.notifyItemChanged(position)
            } else {
                val intent = Intent(context, CreateAccountActivity::class.java)
                intent.putExtra("type", "login")
                startActivity(intent)
            }
        } else if (view.id == R.id.ivFavorite || view.id == R.id.ivExFavorite) {
            Utils.clickintertialAds(activity!!.applicationContext)
            val model = ConstantValue.arrOfModelJournal[position]
            if (sessionManagement.isLoggedIn) {
                // Both image views are passed so that the collapsed and expanded icons are tinted
                // together. CheckDelete decides between adding and removing by reading the server
                // list for this type.
                CheckDelete(ivFavorite, model.journalId, "Favorites", ivExFavorite)
            } else {
                val intent = Intent(context, CreateAccountActivity::class.java)
                intent.putExtra("type", "login")
                startActivity(intent)
            }
        } else if (view.id == R.id.ivArticle || view.id == R.id.ivExArticle) {
            Utils.clickintertialAds(activity!!.applicationContext)
            val model = ConstantValue.arrOfModelJournal[position]
            if (sessionManagement.isLoggedIn) {
                CheckDelete(ivArticle, model.journalId, "MyArticles", ivExArticle)
            } else {
                val intent = Intent(context, CreateAccountActivity::class.java)
                intent.putExtra("type", "login")
                startActivity(intent)
            }
        } else if (view.id == R.id.ivShare || view.id == R.id.ivExShare) {
            Utils.clickintertialAds(activity!!.applicationContext)
            if (sessionManagement.isLoggedIn) {
                // The shared text is a link built from the row's pmid.
                val journalPmid = ConstantValue.arrOfModelJournal[position].journalPmid
                val sendIntent = Intent(android.content.Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://www.ncbi.nlm.nih.gov/pubmed/" + journalPmid)
                startActivity(Intent.createChooser(sendIntent, "Share using"))
            } else {
                val intent = Intent(context, CreateAccountActivity::class.java)
                intent.putExtra("type", "login")
                startActivity(intent)
            }
        } else if (view.id == R.id.rlPDFDownload) {
            Utils.clickintertialAds(activity!!.applicationContext)
            if (sessionManagement.isLoggedIn) {
                val journal = ConstantValue.arrOfModelJournal[position]
                // AUTHOR is the first listed author, or empty. YEAR is the first four characters
                // of the article date, else of the journal's publication date, else a fixed year.
                // The literal string "null" counts as empty. downloadPDF reads both globals for
                // the file name.
                if (!journal.journalAuthors.isEmpty()) {
                    ConstantValue.AUTHOR = journal.journalAuthors[0]
                } else {
                    ConstantValue.AUTHOR = ""
                }
                if (journal.journalArticleDate != "null" && journal.journalArticleDate != "") {
                    // substring(0, 4) needs a date of at least four characters.
                    ConstantValue.YEAR = journal.journalArticleDate.substring(0, 4)
                } else if (journal.journal.journalPubDate != "null" && journal.journal.journalPubDate != "") {
                    ConstantValue.YEAR = journal.journal.journalPubDate.substring(0, 4)
                } else {
                    ConstantValue.YEAR = "2019"
                }
                // The row's PMC id is put into the download URL.
                downloadPDF("https://www.ncbi.nlm.nih.gov/pmc/articles/" + journal.journalPMC + "/pdf/")
            } else {
                val intent = Intent(context, CreateAccountActivity::class.java)
                intent.putExtra("type", "login")
                startActivity(intent)
            }
        } else if (view.id == R.id.llGoToArticle) {
            // This branch needs no login and shows no ad. It sets the same AUTHOR and YEAR plus
            // DOI_ID, then asks the host to open the DOI fragment.
            val journal = ConstantValue.arrOfModelJournal[position]
            if (!journal.journalAuthors.isEmpty()) {
                ConstantValue.AUTHOR = journal.journalAuthors[0]
            } else {
                ConstantValue.AUTHOR = ""
            }

            if (journal.journalArticleDate != "null" && journal.journalArticleDate != "") {
                ConstantValue.YEAR = journal.journalArticleDate.substring(0, 4)
            } else if (journal.journal.journalPubDate != "null" && journal.journal.journalPubDate != "") {
                ConstantValue.YEAR = journal.journal.journalPubDate.substring(0, 4)
            } else {
                ConstantValue.YEAR = "2019"
            }
            ConstantValue.DOI_ID = journal.journalDOI
            fragmentCallback.callDOIFragment()
        }

    }

    /**
     * Downloads a PDF into a folder named after the app, inside the app's external files
     * directory. The name comes from AUTHOR and YEAR: author A and year Y give "A,Y.pdf", and no
     * author gives "Y.pdf". When the download completes, the name goes to GetPdfFile, which
     * uploads the file if the server lacks it.
     */
    fun downloadPDF(urlPdf: String) {
        val separator: String
        if (ConstantValue.AUTHOR != "") {
            separator = ","
        } else {
            separator = ""
        }

        Toast.makeText(context, "Download File", Toast.LENGTH_SHORT).show()
        // getExternalFilesDir returns null when external storage is unavailable, and the !! then
        // throws.
        val root = context!!.getExternalFilesDir(context!!.resources.getString(R.string.app_name))!!
        if (!root.exists()) {
            root.mkdirs()
        }

        PRDownloader.download(urlPdf, root.path, ConstantValue.AUTHOR + separator + ConstantValue.YEAR + ".pdf")
                .build()
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        GetPdfFile(ConstantValue.AUTHOR + separator + ConstantValue.YEAR + ".pdf")
                        // context ?: return skips the toast when the fragment is detached by the
                        // time the download ends.
                        Toast.makeText(context ?: return, "Download Successfully", Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(error: com.downloader.Error) {
                        Toast.makeText(context ?: return, "Download failed", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Reads the user's PDFBox list. It uploads fileName only if no entry's fileName matches it,
     * ignoring case. An empty list leads straight to an upload, and code -1 is only logged.
     */
    private fun GetPdfFile(fileName: String) {
        // The cast assumes the session stores the user id as a String.
        val userId = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID] as String
        val sendGetPdfResponse = SendGetPdfResponse("PDFBox", "PubMed")
        RetrofitBuilder.instance.retrofit.getPdfBoxPdf(userId, sendGetPdfResponse).enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                if (response.isSuccessful) {
                    when (response.body()!!.errorDetails.code) {
                        0 -> if (response.body()!!.favorites.isNotEmpty()) {
                            // Becomes "yes" at the first matching name, which also stops the loop.
                            var value = "no"
                            val listPdf = response.body()!!.favorites[0].favoriteValues
                            for (j in 0 until listPdf.size) {
                                if (listPdf[j].fileName != null) {
                                    Log.d("File_Name", listPdf[j].fileName!!)
                                    if (listPdf[j].fileName.equals(fileName, ignoreCase = true)) {
                                        value = "yes"
                                        break
                                    }
                                }

                            }
                            if (value == "no") {
                                Uploadpdf(fileName)
                            } else {
                                Log.d("response", "Already in server")
                            }
                        } else {
                            Uploadpdf(fileName)
                        }
                        -1 -> {
                            Log.d("error_1", "-1" + response.message())
                        }
                    }
                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error", t.message)
                Toast.makeText(context ?: return,
                        "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Sends the downloaded file as multipart form data, from the folder downloadPDF used. The form
     * field name and the file name are both fileName. The result is only logged.
     */
    private fun Uploadpdf(fileName: String) {
        val userId = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID] as String
        val storageDir = mcontext.getExternalFilesDir(mcontext.resources.getString(R.string.app_name))
        val file = File(storageDir, fileName)
        val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        val fileToUpload = MultipartBody.Part.createFormData(fileName, file.name, requestFile)
        RetrofitBuilder.instance.retrofit.uploadPdf(userId, "pubmed", "PDFBox", fileToUpload).enqueue(object : Callback<UploadHistoryResponse> {
            override fun onResponse(call: Call<UploadHistoryResponse>, response: Response<UploadHistoryResponse>) {
                if (response.isSuccessful) {
                    when (response.body()!!.code) {
                        0 -> {
                            Log.d("response", "0" + response.body()!!.message)
                        }
                        -1 -> {
                            Log.d("error", "-1" + response.body()!!.message)
                        }
                        null -> {
                        }
                    }

                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<UploadHistoryResponse>, t: Throwable) {
                Log.d("error", t.message)
                Toast.makeText(context ?: return,
                        "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }


    /**
     * Builds a new fragment with the keyword under "term", the key initDefine reads. As an
     * instance method, it must be called on an existing SearchFragment.
     */
    fun newInstance(searchKeyword: String): Fragment {
        val f = SearchFragment()
        val args = Bundle()
        args.putString("term", searchKeyword)
        f.arguments = args
        return f
    }

    /**
     * Adds journalId to the user's list of the given type. On code 0 both icons turn orange. Other
     * codes leave the icons unchanged.
     */
    private fun UploadFavouriteApi(type: String, journalId: String, imageview: ImageView, likeUnlikeImageEx: ImageView) {
        val userId = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID] as String
        val journalIds = listOf(journalId)
        val sendHistoryResponse = SendHistoryResponse("PubMed", type, journalIds)
        RetrofitBuilder.instance.retrofit.uploadHistory(userId, sendHistoryResponse).enqueue(object : Callback<UploadHistoryResponse> {
            override fun onResponse(call: Call<UploadHistoryResponse>, response: Response<UploadHistoryResponse>) {
                if (response.isSuccessful) {

                    val code = response.body()!!.code
                    when (code) {
                        0 -> {
                            imageview.setColorFilter(mcontext.resources.getColor(R.color.colorOrange))
                            likeUnlikeImageEx.setColorFilter(mcontext.resources.getColor(R.color.colorOrange))
                        }
                        -1 -> -1
                    }
                    Log.d("response", code.toString())
                }
            }

            override fun onFailure(call: Call<UploadHistoryResponse>, t: Throwable) {
                Toast.makeText(context ?: return,
                        "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Removes journalId from the user's list of the given type. On code 0 both icons go back to
     * white.
     */
    private fun DeleteApi(journalId: String, type: String, imageview: ImageView, likeUnlikeImageEx: ImageView) {
        val userId = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID] as String
        val journalIds = listOf(journalId)
        val sendDeleteResponse = SendDeleteResponse(type, journalIds, "PubMed")
        RetrofitBuilder.instance.retrofit.deletedFavourite(userId, sendDeleteResponse).enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                if (response.isSuccessful) {

                    when (response.body()!!.errorDetails.code) {
                        0 -> {
                            imageview.setColorFilter(mcontext.resources.getColor(R.color.colorWhite))
                            likeUnlikeImageEx.setColorFilter(mcontext.resources.getColor(R.color.colorWhite))
                            Log.d("response", "successfully deleted" + response.message())
                        }
                        -1 ->

                            Log.d("error_1", "-1" + response.message())
                    }
                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error", t.message)
                Toast.makeText(context ?: return,
                        "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Toggles journalId in the user's list of the given type. It fetches that list: if any
     * favoriteValue equals the id, ignoring case, it calls DeleteApi, otherwise
     * UploadFavouriteApi, so each tap flips the saved state. An empty list always adds.
     */
    private fun CheckDelete(imageview: ImageView, journalId: String, type: String, likeUnlikeImageEx: ImageView) {

        val userId = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID] as String
        val sendGetPdfResponse = SendGetPdfResponse(type, "PubMed")
        RetrofitBuilder.instance.retrofit.getPdfBoxPdf(userId, sendGetPdfResponse).enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                if (response.isSuccessful) {
                    when (response.body()!!.errorDetails.code) {
                        0 -> {
                            if (response.body()!!.favorites.isNotEmpty()) {
                                var value = "no"
                                val favoriteValues = response.body()!!.favorites[0].favoriteValues
                                for (j in 0 until favoriteValues.size) {
                                    if (favoriteValues[j].favoriteValue != null) {
                                        if (favoriteValues[j].favoriteValue.equals(journalId, ignoreCase = true)) {
                                            value = "yes"
                                            break
                                        }
                                    }

                                }
                                if (value == "no") {
                                    UploadFavouriteApi(type, journalId, imageview, likeUnlikeImageEx)
                                } else {
                                    DeleteApi(journalId, type, imageview, likeUnlikeImageEx)
                                }
                            } else {
                                UploadFavouriteApi(type, journalId, imageview, likeUnlikeImageEx)
                            }
                        }
                        -1 ->

                            Log.d("error_1", "-1" + response.message())
                    }
                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error", t.message)
                Toast.makeText(context ?: return,
                        "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })

    }


}
