/*
 * Shows the user's PDF box as a grid of PDF files kept in an app-specific external folder, and
 * keeps that folder in step with a server-side list fetched through Retrofit. On view creation it
 * opens a Play Billing connection to load subscription details, then CheckDelete fetches the
 * server list, removes local files the server no longer lists, and either reloads the screen with
 * a fresh instance or calls GetPdfFromApi to download missing files and rebuild the grid through
 * getPDFFiles. Grid clicks arrive in getPosition: delete removes the local file and then the
 * server entry (DeletePDFBox, then DeletePDFBoxApi), opening a cell hands its path to a viewer,
 * and add-to-audio copies the file to an internal folder and uploads it if the server's audio list
 * lacks it. The audio action needs a subscription, and selectedPos carries the clicked row across
 * the purchase flow so onPurchasesUpdated can resume it.
 */
package com.veltaria.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.example.ibc.retrofit.RetrofitBuilder
import com.veltaria.R
import com.veltaria.adapter.PdfAdapter
import com.veltaria.billing.Security
import com.veltaria.constants.ConstantValue
import com.veltaria.custom.CustomToast
import com.veltaria.customclasses.MyApplication
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.FragmentCallback
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.interfaces.UploadCallback
import com.veltaria.model.ModelPDF
import com.veltaria.model.getPdfBox.GetPdfBoxResponse
import com.veltaria.model.getPdfBox.PdxboxFavoriteValuesItem
import com.veltaria.model.getPdfBox.PdxboxFavoritesItem
import com.veltaria.model.sent.SendDeleteResponse
import com.veltaria.model.sent.SendGetPdfResponse
import com.veltaria.model.uploadHistory.UploadHistoryResponse
import com.veltaria.utils.FileUtils
import com.veltaria.utils.PreferenceUtil
import com.veltaria.utils.SessionManagement
import com.veltaria.utils.SessionManagement.Companion.KEY_USER_ID

import java.io.File
import java.io.IOException
import java.util.stream.Collectors

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * ItemClickCallback receives grid clicks from PdfAdapter, and PurchasesUpdatedListener is
 * registered on mBillingClient so purchase results come back to onPurchasesUpdated.
 */
class PdfFragment : Fragment(), ItemClickCallback, UploadCallback, PurchasesUpdatedListener {

    /**
     * Stays null until setPDFAdapter runs; confirmDelete and the span lookup dereference it with
     * !!, which holds because both are only reached once the grid exists.
     */
    var pdfAdapter: PdfAdapter? = null
    /**
     * Both callbacks are filled in initDefine by casting the host context, so the hosting activity
     * must implement BackClickCallback and FragmentCallback or the cast throws.
     */
    private lateinit var backClickCallback: BackClickCallback
    private lateinit var fragmentCallback: FragmentCallback
    /**
     * Root view saved in onViewCreated; every later findViewById goes through it.
     */
    lateinit var viewPdf: View

    lateinit var sessionManagement: SessionManagement

    /**
     * Set to true on any setup callback and back to false on disconnect; it reflects only what the
     * billing listener last reported.
     */
    var isBillingInitializeSuccess = false
    lateinit var mBillingClient: BillingClient
    /**
     * Filled in the order the billing library returns the SKUs; openSubscription and
     * doSubscription address entries by that position.
     */
    var arrOfSkuDetails = ArrayList<SkuDetails>()

    /**
     * Row whose add-to-audio action waits on a purchase; it is set to -1 when the user is already
     * subscribed and the action runs directly.
     */
    private var selectedPos = 0
    /**
     * Backing list shared with PdfAdapter; getPDFFiles replaces it and confirmDelete removes from
     * it in place before notifying the adapter.
     */
    private var arrOfPdf = ArrayList<ModelPDF>()
    /**
     * Set in onAttach, so it is available before onViewCreated builds progressDialog with it.
     */
    lateinit var mcontext: Context

    /**
     * Fresh PdfFragment instances go here when the screen reloads itself after deletions or a
     * finished download.
     */
    var fragment: Fragment? = null
    lateinit var fragmentTransaction: FragmentTransaction

    lateinit var progressDialog: ProgressDialog

    /**
     * Assigned in CheckDelete only when the PDF folder is a directory, and read right after.
     */
    lateinit var listFile: Array<File>

    /**
     * Server file names, local file names and their difference; CheckDelete fills all three and
     * only appends to them.
     */
    var api_list: MutableList<String> = ArrayList()
    var file_list: MutableList<String> = ArrayList()
    var delete_list: MutableList<String> = ArrayList()

    /**
     * Shown by CheckDelete when the server list has no entries and hidden when it has some.
     */
    lateinit var txt_no_found_pdf: TextView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_pdf, container, false)

        txt_no_found_pdf = view.findViewById(R.id.txt_no_found_pdf);

        return view
    }

    /**
     * The order matters: initDefine needs viewPdf, and CheckDelete needs sessionManagement and
     * progressDialog, so those must be set before it runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPdf = view
        initBilling()
        initDefine()

        sessionManagement = SessionManagement(activity!!.applicationContext)

        // Uses mcontext from onAttach; the same dialog is shown and dismissed by CheckDelete and
        // GetPdfFromApi.
        progressDialog = ProgressDialog(mcontext)
        progressDialog.setMessage("Loading")

        CheckDelete()
    }

    /**
     * Builds the client with pending purchases enabled and this fragment as purchase listener,
     * then connects asynchronously; once setup reports back, it asks for the details of three
     * subscription SKUs.
     */
    private fun initBilling() {
        mBillingClient = BillingClient.newBuilder(requireContext())
                .enablePendingPurchases()
                .setListener(this)
                .build()
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                isBillingInitializeSuccess = true
                val skuList: MutableList<String> = ArrayList()
                skuList.add("subscription_one_month")
                skuList.add("subscription_three_month")
                skuList.add("subscription_six_month")

                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
                mBillingClient.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                        // A response code of 0 is BillingResponseCode.OK; on any other result
                        // arrOfSkuDetails stays empty, and openSubscription then answers each
                        // choice with a toast.
                        if (billingResult.responseCode == 0 && skuDetailsList != null) {
                            for (skuDetails: SkuDetails in skuDetailsList) {
                                arrOfSkuDetails.add(skuDetails)
                            }
                        } else {
                            Log.e("SKU Detail:", "NULL")
                        }
                    }
                })
            }

            override fun onBillingServiceDisconnected() {
                isBillingInitializeSuccess = false
            }
        })
    }

    /**
     * Casts the host to the two callbacks and sets up the shared title bar, where the back arrow
     * forwards to BackClickCallback.
     */
    private fun initDefine() {
        backClickCallback = requireContext() as BackClickCallback
        fragmentCallback = requireContext() as FragmentCallback

        viewPdf.findViewById<ImageView>(R.id.ivhistory).visibility = View.GONE
        viewPdf.findViewById<TextView>(R.id.tvFragmentTitle).text = "PDF Box"
        viewPdf.findViewById<ImageView>(R.id.ivBack).setColorFilter(requireContext().resources.getColor(R.color.colorWhite))
        viewPdf.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            backClickCallback.onClickBack()
        }

    }

    /**
     * Rebuilds arrOfPdf from the regular files in the PDF folder and then rebinds the grid, so a
     * missing folder still yields an empty grid.
     */
    fun getPDFFiles() {
        arrOfPdf = ArrayList()
        // getExternalFilesDir with the app name as subfolder; the !! throws if external storage is
        // unavailable.
        val file: File = File(requireContext().getExternalFilesDir(requireContext().resources.getString(R.string.app_name))!!.toString())

        if (file.isDirectory) {
            // This local shadows the listFile field, which this method leaves untouched.
            val listFile = file.listFiles()

            val size = listFile.size
            for (i in 0 until size) {
                if (listFile[i].isFile) {
                    val modelPDF = ModelPDF()
                    modelPDF.pdfFilePath = "file://" + listFile[i].absolutePath

                    Log.d("filePath", "file://" + listFile[i].absolutePath + listFile[i].name)
                    modelPDF.pdfFileName = listFile[i].name
                    arrOfPdf.add(modelPDF)
                }
            }
        }

        setPDFAdapter()
    }

    /**
     * Three columns; a banner row spans all three, and an ordinary item takes one cell.
     */
    private fun setPDFAdapter() {
        val gridLayoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        viewPdf.findViewById<RecyclerView>(R.id.rvPdfList).layoutManager = gridLayoutManager
        pdfAdapter = PdfAdapter(requireContext(), arrOfPdf, this, 1)

        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (pdfAdapter!!.getItemViewType(position)) {

                    pdfAdapter!!.BANNER_AD_VIEW_TYPE -> 3
                    pdfAdapter!!.MENU_ITEM_VIEW_TYPE -> 1
                    else -> -1
                }
            }
        }

        viewPdf.findViewById<RecyclerView>(R.id.rvPdfList).adapter = pdfAdapter
    }

    /**
     * Keeps the host context for use in onViewCreated and later callbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mcontext = context;
    }

    /**
     * Dispatches a grid click by the id of the clicked view; the favourite and article image
     * parameters are not used here.
     */
    override fun getPosition(
            view: View,
            position: Int,
            ivFavorite: ImageView,
            ivExFavorite: ImageView,
            ivArticle: ImageView,
            ivExArticle: ImageView,
    ) {

        if (view.id == R.id.ivDelete) {
            confirmDelete(position)
        } else if (view.id == R.id.llCellPdfBox) {
            // The viewer is told what to open through static ConstantValue fields, so they must be
            // set before callPdfViewFragment.
            ConstantValue.FILE_TYPE = 1;
            ConstantValue.PDFPATH = arrOfPdf[position].pdfFilePath
            fragmentCallback.callPdfViewFragment()

        } else if (view.id == R.id.ivAddToAudio) {

            // Subscribers go straight to the confirm dialog; others first see the plans, and the
            // row is stored so onPurchasesUpdated can continue with it.
            if (PreferenceUtil.getIsSubscribedFromPref(requireContext())) {
                selectedPos = -1;
                confirmAddToAudio(position)
            } else {
                selectedPos = position;
                openSubscription()
            }
        }
    }

    /**
     * Shows the plan choices in a dialog; each row maps to a fixed index into arrOfSkuDetails and
     * closes the dialog only when details have loaded.
     */
    private fun openSubscription() {
        var view: View = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_subscription, null)
        var mAlertDialog: AlertDialog = AlertDialog.Builder(requireContext())
                .setView(view)
                .show()

        view.findViewById<RelativeLayout>(R.id.rlOneMonth).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                mAlertDialog.dismiss()
                doSubscription(0)
            } else {
                Toast.makeText(requireContext(), "Details not available", Toast.LENGTH_SHORT).show()
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl3Month).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                mAlertDialog.dismiss()
                doSubscription(2)
            } else {
                Toast.makeText(requireContext(), "Details not available", Toast.LENGTH_SHORT).show()
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl6Month).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                mAlertDialog.dismiss()
                doSubscription(1)
            } else {
                Toast.makeText(requireContext(), "Details not available", Toast.LENGTH_SHORT).show()
            }
        }
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            mAlertDialog.dismiss()
        }
    }

    /**
     * Starts the Play purchase screen for one SKU; the host context must be an Activity, and the
     * outcome arrives later in onPurchasesUpdated.
     */
    private fun doSubscription(i: Int) {
        var billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(arrOfSkuDetails.get(i))
        mBillingClient.launchBillingFlow((requireContext() as Activity), billingFlowParams.build())
    }

    /**
     * Asks for confirmation, then deletes the local file first; the server entry and the grid row
     * are removed only if that delete succeeds and the user is logged in.
     */
    private fun confirmDelete(pos: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Are you sure to delete this file ?")
        builder.setPositiveButton(
                "YES"
        ) { dialog: DialogInterface, which: Int ->
            dialog.dismiss()

            var fileDelete = File(arrOfPdf[pos].pdfFilePath.replace("file:///", ""));
            if (fileDelete.delete()) {
                if (sessionManagement.isLoggedIn) {
                    // Runs asynchronously, and the name is read before removeAt shifts the list.
                    DeletePDFBox(arrOfPdf[pos].pdfFileName)
                    arrOfPdf.removeAt(pos)
                    pdfAdapter!!.notifyDataSetChanged()
                } else {
                    Toast.makeText(activity!!.applicationContext, "Login First", Toast.LENGTH_LONG).show()
                }
            }
        }
        builder.setNegativeButton(
                "NO"
        ) { dialog: DialogInterface, id: Int -> dialog.dismiss() }
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    /**
     * On confirmation copies the PDF into an internal "Audio Box" folder under filesDir, creating
     * the folder and the target file if needed, and on a successful copy checks the server's audio
     * list.
     */
    private fun confirmAddToAudio(pos: Int) {

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Are you sure to add pdf file to audio box ?")
        builder.setPositiveButton(
                "YES"
        ) { dialog: DialogInterface, which: Int ->
            dialog.dismiss()

            var sourceLocation = File(arrOfPdf[pos].pdfFilePath.replace("file:///", ""));
            Log.d("source_file", sourceLocation.toString())
            val targetLocation = File(requireContext().filesDir.toString() + "/" + "Audio Box")
            if (!targetLocation.exists()) {
                targetLocation.mkdir()
            }
            val file_target: File = File(targetLocation.absolutePath + File.separator.toString() + sourceLocation.name)
            if (!file_target.exists()) {
                file_target.createNewFile()
            }
            try {
                if (FileUtils.copyFile(sourceLocation, file_target)) {
                    ConstantValue.FILE_TYPE = 1;
                    Toast.makeText(mcontext, "Added to AudioBox", Toast.LENGTH_LONG).show()
                    // Receives the source file, whose name is compared with the server entries.
                    GetPdfFile(sourceLocation)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        builder.setNegativeButton(
                "NO"
        ) { dialog: DialogInterface, id: Int -> dialog.dismiss() }
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Fetches the user's audio box list and uploads the file only when no listed name matches it
     * ignoring case, for example a local "Report.pdf" against a server "report.pdf" counts as
     * present and is not uploaded.
     */
    private fun GetPdfFile(pdfFile: File) {
        var userId: String? = sessionManagement.GetUserDetails()[KEY_USER_ID];
        val service = RetrofitBuilder.instance.retrofit
        val call: Call<GetPdfBoxResponse> = service.getPdfBoxPdf(userId, SendGetPdfResponse("AudioBox", "PubMed"))

        call.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                if (response.isSuccessful) {

                    // Code 0 is treated as success and -1 as an error that is only logged; any
                    // other code is ignored.
                    if (response.body()!!.errorDetails.code.equals(0)) {
                        if (!response.body()!!.favorites.isEmpty()) {
                            var check: String = "no"
                            // Only the first favourites entry is searched.
                            var favoriteValue: PdxboxFavoritesItem = response.body()!!.favorites.get(0)

                            var favoriteValues: List<PdxboxFavoriteValuesItem?>? = favoriteValue.favoriteValues;

                            for (i: Int in favoriteValues!!.indices) {
                                // Entries without a file name are skipped rather than compared.
                                if (favoriteValues[i]!!.fileName != null) {
                                    Log.d("File_Name", favoriteValues[i]!!.fileName.toString())
                                    if (favoriteValues[i]!!.fileName.equals(
                                                    pdfFile.name,
                                                    ignoreCase = true
                                            )
                                    ) {
                                        check = "yes"
                                        break
                                    }
                                }
                            }

                            when (check) {
                                "no" -> {
                                    Uploadpdf_AudioBox(pdfFile)
                                }
                                else -> {
                                    Log.d("response", "Already in server")
                                }
                            }

                        } else {
                            // An empty server list means nothing can match, so the file is
                            // uploaded.
                            Uploadpdf_AudioBox(pdfFile)
                        }

                    } else if (response.body()!!.errorDetails.code.equals(-1)) {

                        Log.d("error_1", "-1" + response.message())
                    }

                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error", t.message!!)
                // The elvis return leaves the callback without a toast if the fragment has already
                // detached.
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })


    }

    /**
     * Sends the file as one multipart part whose field name and file name are both the file's
     * name; the result is only logged.
     */
    private fun Uploadpdf_AudioBox(pdfFile: File) {
        var userId: String? = sessionManagement.GetUserDetails()[KEY_USER_ID];

        val requestBody: RequestBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), pdfFile);
        val multiPartFile: MultipartBody.Part = MultipartBody.Part.createFormData(pdfFile.name, pdfFile.name, requestBody)

        val service = RetrofitBuilder.instance.retrofit
        val call: Call<UploadHistoryResponse> = service.uploadPdf(userId, "pubmed", "AudioBox", multiPartFile)

        call.enqueue(object : Callback<UploadHistoryResponse> {
            override fun onResponse(call: Call<UploadHistoryResponse>, response: Response<UploadHistoryResponse>) {
                if (response.isSuccessful) {
                    // Only codes 0 and -1 produce a log line; other codes fall through silently.
                    when (response.body()!!.code) {
                        0 -> {
                            Log.d("response", "0" + response.body()!!.message)
                        }
                        -1 -> {
                            Log.d("error", "-1" + response.body()!!.message)
                        }
                    }
                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<UploadHistoryResponse>, t: Throwable) {
                Log.d("error", t.message!!)
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Only success shows a toast; a failure is ignored.
     */
    override fun result(isSuccess: Boolean) {
        if (isSuccess) {
            Toast.makeText(requireContext(), "Success", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Handles two cases: ITEM_ALREADY_OWNED with no purchase list marks the user subscribed and
     * resumes the pending row, and a non-empty list has every purchase's signature checked before
     * the same steps run.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {

        if (billingResult != null) {
            try {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && null == purchases) {
                    PreferenceUtil.setIsSubscribedToPref(requireContext(), true);
                    // Resumes the add-to-audio dialog for the row stored in getPosition.
                    confirmAddToAudio(selectedPos)
                } else if (purchases != null && !purchases.isEmpty()) {

                    try {
                        for (purchase: Purchase in purchases) {
                            val sign: String = purchase.originalJson
                            val signCode: String = purchase.signature

                            // The first purchase that fails the check shows a toast and returns,
                            // so the subscribed flag is not set for it or any later purchase.
                            if (!verifyValidSignature(sign, signCode)) {
                                CustomToast.toastShort(requireContext(), "Something went wrong!...");
                                return
                            }

                            PreferenceUtil.setIsSubscribedToPref(requireContext(), true);

                            // Runs once per verified purchase in the list.
                            confirmAddToAudio(selectedPos)

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Checks the purchase JSON against its signature with the key from MyApplication; an
     * IOException yields false, while other exceptions reach the caller's catch.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            val base64Key: String = MyApplication.getInstance().getBase64Key()
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }


    /**
     * Looks up the PDF box list, finds the entry whose name matches ignoring case, and deletes it
     * on the server by its favoriteValue id; with no match nothing further is sent.
     */
    private fun DeletePDFBox(fileName: String) {
        var userId: String? = sessionManagement.GetUserDetails()[KEY_USER_ID];
        val service = RetrofitBuilder.instance.retrofit
        val call: Call<GetPdfBoxResponse> = service.getPdfBoxPdf(userId, SendGetPdfResponse("PDFBox", "PubMed"))

        call.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                if (response.isSuccessful) {
                    if (response.body()!!.errorDetails.code.equals(0)) {
                        var check: String = "no"
                        // Stays empty unless a match is found, and is only passed on when one is.
                        var id: String = ""
                        // An empty favourites list means the file is no longer on the server.
                        var favoriteValue: PdxboxFavoritesItem? = response.body()!!.favorites.firstOrNull()

                        var favoriteValues: List<PdxboxFavoriteValuesItem?>? = favoriteValue?.favoriteValues ?: emptyList();

                        for (i: Int in favoriteValues!!.indices) {
                            if (favoriteValues[i]!!.fileName != null) {
                                Log.d("File_Name", favoriteValues[i]!!.fileName.toString())
                                if (favoriteValues[i]!!.fileName.equals(
                                                fileName,
                                                ignoreCase = true
                                        )
                                ) {
                                    check = "yes"
                                    id = favoriteValues[i]!!.favoriteValue
                                    break
                                }
                            }
                        }

                        when (check) {
                            "no" -> Log.d(
                                    "response",
                                    "already deleted"
                            )
                            else -> {
                                // Second request, made only after the lookup found an id.
                                DeletePDFBoxApi(fileName, id)
                                Log.d("response", "delete karva javanu")
                            }
                        }
                    } else if (response.body()!!.errorDetails.code.equals(-1)) {

                        Log.d("error_1", "-1" + response.message())
                    }

                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error", t.message!!)
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Deletes one server entry by sending a single-element id list for the PDF box.
     */
    private fun DeletePDFBoxApi(filename: String, id: String) {
        var userId: String? = sessionManagement.GetUserDetails()[KEY_USER_ID];
        val service = RetrofitBuilder.instance.retrofit
        val call: Call<GetPdfBoxResponse> = service.deletedFavourite(userId, SendDeleteResponse("PDFBox", listOf(id), "PubMed"))

        call.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                if (response.isSuccessful) {

                    if (response.body()!!.errorDetails.code.equals(0)) {
                        Toast.makeText(context, "Successfully deleted", Toast.LENGTH_LONG).show()
                        Log.d("response", "successfully deleted" + response.message())
                    } else if (response.body()!!.errorDetails.code.equals(-1)) {
                        Log.d("error_1", "-1" + response.message())
                    }

                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error", t.message!!)
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Fetches the list of the given box type, creates the PDF folder if needed, schedules a
     * download for each listed file not yet on disk, then rebuilds the grid from what is on disk
     * right now.
     */
    fun GetPdfFromApi(type: String) {
        progressDialog.show()

        var userId: String? = sessionManagement.GetUserDetails()[KEY_USER_ID];
        val service = RetrofitBuilder.instance.retrofit
        val call: Call<GetPdfBoxResponse> = service.getPdfBoxPdf(userId, SendGetPdfResponse(type, "PubMed"))

        call.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                if (response.isSuccessful) {

                    if (response.body()!!.errorDetails.code.equals(0)) {
                        if (response.body()!!.favorites.isEmpty()) {
                            // The dialog is dismissed only on code 0; the -1 and unsuccessful
                            // branches leave it up.
                            progressDialog.dismiss()
                            Toast.makeText(activity!!.applicationContext, "no pdf found", Toast.LENGTH_LONG).show()
                        } else {

                            progressDialog.dismiss()
                            var base: File? = requireContext().getExternalFilesDir(requireContext().resources.getString(R.string.app_name));

                            if (!base!!.exists()) {
                                base.mkdirs();
                            }

                            var favoriteValues: List<PdxboxFavoriteValuesItem?>? = response.body()!!.favorites.get(0).favoriteValues

                            // Each entry's name is joined to the folder path, so a file counts as
                            // present only if a file of exactly that name exists.
                            for (i: Int in favoriteValues!!.indices) {
                                Log.d("pdf_file", favoriteValues[i]!!.fileName)
                                var downfile = File(base.absolutePath + "/" + response.body()!!.favorites.get(0).favoriteValues.get(i).fileName)
                                Log.d("filePath", base.absolutePath + "/" + response.body()!!.favorites.get(0).favoriteValues.get(i).fileName)

                                if (!downfile.exists()) {
                                    // Downloads are started after a short delay
                                    val handler = Handler()
                                    // Each missing file gets its own post with the same 3000 ms
                                    // delay, so all downloads start together about three seconds
                                    // later rather than one after another.
                                    handler.postDelayed({
                                        downloadPDF(response.body()!!.favorites.get(0).favoriteValues.get(i).uploadPath, response.body()!!.favorites.get(0).favoriteValues.get(i).fileName);
                                    }, 3000)
                                } else {
                                    Log.d("pdf_check", "already file")
                                }
                            }
                            // Runs before the delayed downloads start, so newly fetched files
                            // appear only after onDownloadComplete reloads the screen.
                            getPDFFiles()
                        }

                    } else if (response.body()!!.errorDetails.code.equals(-1)) {

                        Log.d("error_1", "-1" + response.message())
                    }

                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error", t.message!!)
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }


    /**
     * Downloads one file into the PDF folder under the given name and, when it completes, replaces
     * this screen with a fresh PdfFragment so the grid is read again.
     */
    fun downloadPDF(urlPdf: String?, fileName: String?) {
        if (ConstantValue.AUTHOR == "") {

        }

        var downloadFile = File(requireContext().getExternalFilesDir(requireContext().resources.getString(R.string.app_name))!!.toString())

        if (!downloadFile.exists()) {
            downloadFile.mkdirs()
        }
        // Refuses any name that resolves outside the folder; a null name skips this check.
        if (fileName != null && !isInsideDir(downloadFile, fileName)) {
            Log.d("pdf_check", "invalid file name")
            return
        }
        PRDownloader.download(urlPdf, downloadFile.path, fileName)
                .build().start(object : OnDownloadListener {
                    override fun onDownloadComplete() {

                        // The fragment may be gone by now: the user left the screen.
                        val manager = fragmentManager ?: return
                        // Each finished download adds its own back-stack entry, so three downloads
                        // mean three replacements.
                        fragment = PdfFragment()
                        fragmentTransaction = manager.beginTransaction()
                        fragmentTransaction.replace(R.id.flFragment, fragment!!)
                        fragmentTransaction.addToBackStack(null)
                        fragmentTransaction.commit()

                    }

                    // Download errors are ignored, so a failed file simply stays missing until the
                    // next sync.
                    override fun onError(error: com.downloader.Error?) {}
                })
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. With folder /a/b,
     * "../c.pdf" resolves to /a/c.pdf, which does not start with "/a/b/", so false. The separator
     * suffix stops a sibling such as /a/bc from passing, and "." resolves to the folder itself,
     * which also fails.
     */
    private fun isInsideDir(dir: File, name: String): Boolean {
        return try {
            val basePath = dir.canonicalFile.path
            val targetPath = File(dir, name).canonicalFile.path
            targetPath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Syncs the local folder with the server's PDF box list: on an empty list it shows the empty
     * label and tries to remove the folder, and otherwise it either downloads everything,
     * downloads what is missing, or deletes extras and reloads.
     */
    fun CheckDelete() {

        progressDialog.show()
        var userId: String? = sessionManagement.GetUserDetails()[KEY_USER_ID];
        val service = RetrofitBuilder.instance.retrofit
        val call: Call<GetPdfBoxResponse> = service.getPdfBoxPdf(userId, SendGetPdfResponse("PDFBox", "PubMed"))

        call.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                // Dismissed before the detach check so the dialog never stays up after a reply.
                progressDialog.dismiss()
                // The user may have left the screen before the reply came.
                if (context == null) return
                if (response.isSuccessful) {

                    var base: File? = requireContext().getExternalFilesDir(requireContext().resources.getString(R.string.app_name));

                    if (response.body()!!.errorDetails.code.equals(0)) {

                        if (response.body()!!.favorites.isEmpty()) {
                            progressDialog.dismiss()
                            txt_no_found_pdf.visibility = View.VISIBLE;
                            // File.delete removes a directory only when it is empty, so existing
                            // PDFs are kept.
                            base?.delete()

                        } else {
                            txt_no_found_pdf.visibility = View.GONE;

                            if (!base!!.exists()) {
                                base.mkdirs()


                            }
                            var file: File = File(requireContext().getExternalFilesDir(requireContext().resources.getString(R.string.app_name))!!.toString())
                            if (file.isDirectory) {
                                listFile = file.listFiles()!!
                            }
                            // With nothing on disk there is nothing to compare, so everything
                            // listed is fetched.
                            if (listFile.isEmpty()) {
                                progressDialog.dismiss()
                                GetPdfFromApi("PDFBox")
                            } else {

                                // Only the first favourites entry supplies the server names.
                                for (i: Int in response.body()!!.favorites.get(0).favoriteValues.indices) {
                                    api_list.add(response.body()!!.favorites.get(0).favoriteValues.get(i).fileName)
                                }

                                for (i in listFile.indices) {
                                    file_list.add(listFile[i].name)
                                }

                                // Local files that are no longer listed on the server
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // Example: server [a.pdf, b.pdf] and local [a.pdf, c.pdf] give
                                    // [c.pdf]. This comparison is case-sensitive, unlike the name
                                    // checks in GetPdfFile and DeletePDFBox. Below API 24
                                    // delete_list keeps its earlier content.
                                    delete_list = file_list.stream()
                                            .filter { fileName: String -> !api_list.contains(fileName) }
                                            .collect(Collectors.toList())
                                }

                                if (delete_list.isEmpty()) {
                                    // No extras to remove, so only missing files are downloaded.
                                    GetPdfFromApi("PDFBox")
                                    progressDialog.dismiss()

                                } else {
                                    progressDialog.dismiss()

                                    // Extras are deleted by name, and the fresh instance that
                                    // follows repeats this check, finds no extras and moves on to
                                    // GetPdfFromApi.
                                    for (i in delete_list.indices) {
                                        val pdfDelete = File(requireContext().getExternalFilesDir(requireContext().resources.getString(R.string.app_name))!!.absolutePath + "/" + delete_list[i])
                                        pdfDelete.delete()
                                    }
                                    fragment = PdfFragment()
                                    fragmentTransaction = fragmentManager!!.beginTransaction()
                                    fragmentTransaction.replace(R.id.flFragment, fragment!!)
                                    fragmentTransaction.addToBackStack(null)
                                    fragmentTransaction.commit()
                                }
                            }
                        }
                    }
                } else {
                    Log.d("error", response.body().toString())
                }
            }

            // Also dismisses the dialog on a network failure; the toast is skipped if the fragment
            // has detached.
            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                progressDialog.dismiss()
                Log.d("error", t.message!!)
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }


}
