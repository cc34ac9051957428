/*
 * Shows a subscription-gated grid of audio files kept in an "Audio Box" folder under the app's
 * private files directory, and keeps that folder in step with the AudioBox list the server holds
 * for the logged-in user. On view creation it opens a Play Billing connection to load subscription
 * details. It then either offers the subscription dialog or, when the stored subscribed flag is
 * set, starts the sync with CheckDelete. CheckDelete removes local files the server no longer
 * lists, CheckAudio downloads listed files the folder lacks, and getPDFFiles fills the grid from
 * whatever is on disk. A finished download or a pruning pass replaces this fragment with a fresh
 * instance, which runs the whole sequence again.
 */
package com.veltaria.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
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
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.example.ibc.retrofit.RetrofitBuilder
import com.veltaria.R
import com.veltaria.adapter.AudioBoxAdapter
import com.veltaria.billing.Security
import com.veltaria.constants.ConstantValue
import com.veltaria.custom.CustomToast
import com.veltaria.customclasses.MyApplication
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.FragmentCallback
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.model.ModelPDF
import com.veltaria.model.getPdfBox.GetPdfBoxResponse
import com.veltaria.model.getPdfBox.PdxboxErrorDetails
import com.veltaria.model.getPdfBox.PdxboxFavoriteValuesItem
import com.veltaria.model.getPdfBox.PdxboxFavoritesItem
import com.veltaria.model.sent.SendDeleteResponse
import com.veltaria.model.sent.SendGetPdfResponse
import com.veltaria.utils.FileUtils
import com.veltaria.utils.PreferenceUtil
import com.veltaria.utils.SessionManagement

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.stream.Collectors

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Tile clicks arrive through getPosition, and purchase results arrive through onPurchasesUpdated
 * because initBilling registers this fragment as the billing client's listener.
 */
class AudioFileFragment : Fragment(), ItemClickCallback, PurchasesUpdatedListener {
    /**
     * Root view saved in onViewCreated. Every later lookup of toolbar and list views goes through
     * it, so those methods only work after onViewCreated has run.
     */
    lateinit var viewPdf: View
    private lateinit var fragmentTransaction: FragmentTransaction
    private lateinit var backClickCallback: BackClickCallback
    lateinit var sessionManagement: SessionManagement
    /**
     * Set in onAttach, which runs before onViewCreated reads it for the progress dialog and the
     * subscribed flag.
     */
    lateinit var mcontext: Context
    lateinit var txt_no_found_audio: TextView
    /**
     * Shown by CheckDelete for the length of its server request. CheckAudio and the downloads run
     * without it.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * Folder listing taken by CheckDelete. It is assigned only when the Audio Box path is a
     * directory.
     */
    lateinit var listFile: Array<File>
    lateinit var audioBoxAdapter: AudioBoxAdapter
    private lateinit var fragmentCallback: FragmentCallback
    var fragment: Fragment? = null

    /**
     * Working lists used only by CheckDelete: server file names, local file names, and the local
     * names absent from the server list, which are the files it deletes.
     */
    var api_list: MutableList<String> = ArrayList()
    var file_list: MutableList<String> = ArrayList()
    var delete_list: MutableList<String> = ArrayList()

    lateinit var mBillingClient: BillingClient
    /**
     * Set when the setup callback arrives and cleared when the service disconnects.
     */
    var isBillingInitializeSuccess = false
    /**
     * Subscription details appended in the order the SKU query returned them. The dialog rows pick
     * entries from this list by fixed position.
     */
    private var arrOfSkuDetails: ArrayList<SkuDetails> = ArrayList()

    /**
     * One tile per file in the Audio Box folder. Positions reported to getPosition and
     * confirmDelete index into this list.
     */
    private var arrOfPdf: ArrayList<ModelPDF> = ArrayList()

    /**
     * Only inflates the layout and keeps the empty-state label. Everything else waits for
     * onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_audio_file, container, false)
        txt_no_found_audio = view.findViewById(R.id.txt_no_found_audio)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPdf = view

        // Billing starts before the subscription check, so SKU details are already loading if the
        // dialog is shown.
        initBilling()

        sessionManagement = SessionManagement(activity!!.applicationContext)

        progressDialog = ProgressDialog(mcontext)
        progressDialog.setMessage("Loading")

        // The stored flag picks the path. Subscribed users get the toolbar and the server sync;
        // others get only the subscription dialog. A purchase made from that dialog only sets the
        // flag, so the files load on a later onViewCreated.
        if (PreferenceUtil.getIsSubscribedFromPref(mcontext)) {
            initDefine()
            CheckDelete()

        } else {
            openSubscription()
        }
    }

    /**
     * Wires the toolbar back button. The hosting context must implement both BackClickCallback and
     * FragmentCallback, or the casts throw ClassCastException.
     */
    private fun initDefine() {
        viewPdf.findViewById<ImageView>(R.id.ivhistory).visibility = View.GONE
        viewPdf.findViewById<ImageView>(R.id.ivhistory).visibility = View.GONE

        backClickCallback = context!! as BackClickCallback
        fragmentCallback = context!! as FragmentCallback
        viewPdf.findViewById<ImageView>(R.id.ivBack)
                .setColorFilter(context!!.resources.getColor(R.color.colorWhite))
        viewPdf.findViewById<TextView>(R.id.tvFragmentTitle).text = "Audio Box"


        viewPdf.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            backClickCallback.onClickBack()
        }

    }

    fun getArrOfSkuDetails(): ArrayList<SkuDetails> {
        return arrOfSkuDetails
    }

    fun setArrOfSkuDetails(arrOfSkuDetails: ArrayList<SkuDetails>) {
        this.arrOfSkuDetails = arrOfSkuDetails
    }


    //Billing
    private fun initBilling() {
        // The builder registers this fragment as the purchase listener. enablePendingPurchases is
        // required by the billing library before build.
        mBillingClient = BillingClient.newBuilder(context!!).enablePendingPurchases().setListener(this).build()
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                isBillingInitializeSuccess = false
            }

            // After setup, the three subscription IDs are queried as SUBS. Each returned detail is
            // appended to arrOfSkuDetails; a failed or null result only logs.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                isBillingInitializeSuccess = true
                val skuList: MutableList<String> = ArrayList()
                skuList.add("subscription_one_month")
                skuList.add("subscription_three_month")
                skuList.add("subscription_six_month")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
                mBillingClient.querySkuDetailsAsync(params.build()) { result, skuDetailsList ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (item: SkuDetails in skuDetailsList) {
                            arrOfSkuDetails.add(item)
                        }
                    } else {
                        Log.e("SKU Detail:", "NULL")
                    }
                }
            }
        })
    }


    /**
     * Shows the plan dialog. A plan row launches billing only once at least one SKU detail has
     * arrived; otherwise it shows a toast and leaves the dialog open.
     */
    private fun openSubscription() {
        val dialogSubscription: View = LayoutInflater.from(context!!).inflate(R.layout.dialog_subscription, null)
        val builder: AlertDialog.Builder = AlertDialog.Builder(context!!).setView(dialogSubscription)
        val alertDialog = builder.show()

        // One month buys entry 0, three months entry 2 and six months entry 1. These positions
        // refer to the order in which the query returned the details.
        dialogSubscription.findViewById<RelativeLayout>(R.id.rlOneMonth).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                alertDialog.dismiss()
                doSubscription(0)
            } else {
                Toast.makeText(context!!, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }

        dialogSubscription.findViewById<RelativeLayout>(R.id.rl3Month).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                alertDialog.dismiss()
                doSubscription(2)
            } else {
                Toast.makeText(context!!, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }

        dialogSubscription.findViewById<RelativeLayout>(R.id.rl6Month).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                alertDialog.dismiss()
                doSubscription(1)
            } else {
                Toast.makeText(context!!, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }

        // Cancel swaps in HomeFragment and adds the swap to the back stack.
        dialogSubscription.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            alertDialog.dismiss()
            fragment = HomeFragment()
            fragmentTransaction = fragmentManager!!.beginTransaction()
            fragmentTransaction.replace(R.id.flFragment, fragment!!)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }

    }

    /**
     * Starts the purchase flow for the detail at position id. The hosting context must be an
     * Activity, and the outcome comes back through onPurchasesUpdated.
     */
    private fun doSubscription(id: Int) {
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(arrOfSkuDetails[id])
        mBillingClient.launchBillingFlow(context!! as Activity, flowParams.build())
    }

    /**
     * Records a subscription in preferences. An already-owned reply with no purchase list counts
     * as subscribed; any other reply carrying purchases has each one checked by signature. The
     * first purchase that fails the check shows a toast and returns, so later purchases are not
     * checked, though earlier ones have already set the flag.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        if (billingResult != null) {
            val response: Int = billingResult.responseCode
            try {
                if (response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases == null) {
                    PreferenceUtil.setIsSubscribedToPref(context!!, true);
                } else {
                    try {
                        if (purchases != null) {
                            for (purchase: Purchase in purchases) {
                                val originalJson = purchase.originalJson
                                val signature = purchase.signature
                                if (!verifyValidSignature(originalJson, signature)) {
                                    CustomToast.toastShort(context!!, "Something went wrong!...");
                                    return
                                } else {
                                    PreferenceUtil.setIsSubscribedToPref(context!!, true);
                                }
                            }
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
     * Checks the purchase JSON against its signature using the key held by MyApplication. An
     * IOException counts as a failed check, while other exceptions reach the catch in
     * onPurchasesUpdated.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            val base64Key = MyApplication.getInstance().base64Key
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }


    private fun getPDFFiles() {
        arrOfPdf = ArrayList()
        val folder_path = context!!.filesDir.toString() + "/" + "Audio Box"
        val file = File(folder_path)
        if (file.isDirectory) {
            val listFile = file.listFiles()!!
            for (i in listFile.indices) {
                val pdfModal = ModelPDF()
                pdfModal.pdfFilePath = "file://" + listFile[i].absolutePath
                pdfModal.pdfFileName = listFile[i].name
                arrOfPdf.add(pdfModal)
            }
        }

        setPDFAdapter()
    }

    private fun setPDFAdapter() {
        // Three columns. The span lookup below gives a banner ad row all 3 spans and a file tile 1
        // span.
        val gridLayoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)

        viewPdf.findViewById<RecyclerView>(R.id.rvPdfList).layoutManager = gridLayoutManager
        // A new adapter is built around the freshly assigned arrOfPdf each time the grid is
        // filled.
        audioBoxAdapter = AudioBoxAdapter(context!!, arrOfPdf, this@AudioFileFragment, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (audioBoxAdapter.getItemViewType(position)) {
                    audioBoxAdapter.getBANNER_AD_VIEW_TYPE() -> {
                        3
                    }
                    audioBoxAdapter.getMENU_ITEM_VIEW_TYPE() -> {
                        1
                    }
                    else -> -1
                }
            }
        }

        viewPdf.findViewById<RecyclerView>(R.id.rvPdfList).adapter = audioBoxAdapter
    }

    /**
     * Called by the adapter for clicks inside a tile. The delete icon opens the delete
     * confirmation, and a click on the cell opens the viewer; the four image views are not used
     * here.
     */
    override fun getPosition(view: View, position: Int, ivFavorite: ImageView, ivExFavorite: ImageView, ivArticle: ImageView, ivExArticle: ImageView) {
        if ((view.id == R.id.ivDelete)) {
            confirmDelete(position)
        } else if ((view.id == R.id.llCellAudioBox)) {
            // The callback takes no arguments, so the file type and path are published through
            // ConstantValue before callPdfViewFragment is called.
            ConstantValue.FILE_TYPE = 2
            ConstantValue.PDFPATH = arrOfPdf[position].pdfFilePath
            fragmentCallback.callPdfViewFragment()
        }
    }

    /**
     * On YES the local file is deleted first. Only when that succeeds and the user is logged in
     * does the server removal start and the tile leave the list. When logged out, the file is
     * already gone but its tile stays until the grid is rebuilt.
     */
    private fun confirmDelete(pos: Int) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context!!)
        alertDialog.setTitle("Are you sure to delete this file ?")
        alertDialog.setPositiveButton("YES") { dialogInterface, i ->
            dialogInterface.dismiss()
            val file: File = File(arrOfPdf[pos].pdfFilePath.replace("file:///", ""))
            if (file.delete()) {
                if (sessionManagement.isLoggedIn) {
                    // DeleteAudioBox runs asynchronously, so the tile is removed at once without
                    // waiting for the server.
                    DeleteAudioBox(arrOfPdf[pos].pdfFileName)
                    arrOfPdf.removeAt(pos)
                    audioBoxAdapter.notifyDataSetChanged()

                } else {
                    Toast.makeText(activity!!.applicationContext, "Login First", Toast.LENGTH_LONG).show()
                }
            }
        }
        alertDialog.setNegativeButton("NO") { dialogInterface, i -> dialogInterface.dismiss() }
        val dialog: AlertDialog = alertDialog.create()
        dialog.show()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mcontext = context
    }

    private fun confirmAddToAudio(pos: Int) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context!!)
        alertDialog.setTitle("Are you sure to add pdf file to audio box ?")
        alertDialog.setPositiveButton("YES") { dialogInterface, i ->
            dialogInterface.dismiss()
            val file: File = File(arrOfPdf[pos].pdfFilePath.replace("file:///", ""))
            var copyFilePath: String = context!!.getFilesDir().getAbsolutePath().toString() + java.io.File.separator + "/Audio Box/" + file.name + ""
            var copyFile: File = File(copyFilePath)
            try {
                if (FileUtils.copyFile(file, copyFile)) {
                    Toast.makeText(context!!, "Added to Audio Box", Toast.LENGTH_SHORT).show()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        alertDialog.setNegativeButton("NO") { dialogInterface, i -> dialogInterface.dismiss() }
        val dialog: AlertDialog = alertDialog.create()
        dialog.show()
    }

    /**
     * Finds the server entry for a file name. It fetches the user's AudioBox list, takes the first
     * favourites group, and compares each non-null file name with keyword, ignoring case. On a
     * match, the entry's favourite value rather than its name goes to DeleteAudioBoxApi. For
     * example, keyword Talk.mp3 matches an entry named talk.mp3. No match only logs.
     */
    private fun DeleteAudioBox(keyword: String) {

        val user: HashMap<String, String> = sessionManagement.GetUserDetails()
        val userId = user[SessionManagement.KEY_USER_ID]

        val apiInterFace = RetrofitBuilder.instance.retrofit
        val dataCall: Call<GetPdfBoxResponse> = apiInterFace.getPdfBoxPdf(userId, SendGetPdfResponse("AudioBox", "PubMed"))
        dataCall.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                if (response.isSuccessful) {
                    val error: PdxboxErrorDetails = response.body()!!.getErrorDetails();
                    if (error.code == 0) {
                        val list: List<PdxboxFavoritesItem> = response.body()!!.getFavorites();
                        // An empty favourites list means the file is no longer on the server.
                        val favoriteValues: List<PdxboxFavoriteValuesItem> = list.firstOrNull()?.getFavoriteValues() ?: emptyList();
                        var check_file = "no"
                        var pdf_value = ""
                        // The loop stops at the first match, so when names repeat, only the first
                        // entry's value is sent for deletion.
                        for (i in favoriteValues.indices) {
                            var file_name = favoriteValues[i].getFileName()
                            if (file_name != null) {
                                Log.d("File_Name",file_name.toString())
                                if (favoriteValues[i].getFileName().equals(keyword, true)) {
                                    check_file = "yes"
                                    pdf_value = favoriteValues[i].getFavoriteValue()
                                    break;
                                } else {
                                    check_file = "no"

                                }
                            }


                        }
                        if (check_file == "yes") {
                            DeleteAudioBoxApi(keyword, pdf_value)
                            Log.d("response", "delete karva javanu")
                        } else {
                            Log.d("response", "already deleted")
                        }
                    } else if (error.code == -1) {
                        // An error code of -1 only logs; any other non-zero code is ignored.
                        Log.d("error_1", "-1" + response.message())
                    }

                } else {
                    Log.d("error", "${response.body()}")
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error", t.message)
                Toast.makeText(getContext() ?: return, "check your internet connection", Toast.LENGTH_LONG).show()

            }

        })
    }

    /**
     * Asks the server to drop one favourite value from the logged-in user's AudioBox list. Success
     * shows a toast, -1 only logs, and other codes are ignored.
     */
    private fun DeleteAudioBoxApi(keyword: String, pdf_value: String) {
        val user: HashMap<String, String> = sessionManagement.GetUserDetails()
        val userId = user[SessionManagement.KEY_USER_ID]
        val listOnly: List<String> = listOf(pdf_value)
        val apiInterFace = RetrofitBuilder.instance.retrofit
        val dataCall: Call<GetPdfBoxResponse> = apiInterFace.deletedFavourite(userId, SendDeleteResponse("AudioBox", listOnly, "PubMed"))
        dataCall.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                if (response.isSuccessful) {
                    val error: PdxboxErrorDetails = response.body()!!.getErrorDetails();
                    if (error.code == 0) {
                        Toast.makeText(getContext(), "Successfully deleted", Toast.LENGTH_LONG).show()
                        Log.d("response", "successfully deleted" + response.message())
                    } else if (error.code == -1) {
                        Log.d("error_1", "-1" + response.message())
                    }
                } else {
                    Log.d("error", "${response.body()}")
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error", t.message)
                Toast.makeText(getContext() ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Second step of the sync. For each entry in the first favourites group whose name is not
     * already in the Audio Box folder, it starts a download, then fills the grid from the folder.
     * Downloads run in the background, so the grid shows only files already on disk; each finished
     * download reloads the fragment to list the new file.
     */
    fun CheckAudio(type: String) {
        val user: HashMap<String, String> = sessionManagement.GetUserDetails()
        val userId = user[SessionManagement.KEY_USER_ID]
        val apiInterFace = RetrofitBuilder.instance.retrofit
        val dataCall: Call<GetPdfBoxResponse> = apiInterFace.getPdfBoxPdf(userId, SendGetPdfResponse(type, "PubMed"))
        dataCall.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                if (response.isSuccessful) {
                    val error: PdxboxErrorDetails = response.body()!!.getErrorDetails();
                    if (error.code == 0) {
                        // An empty favourites list skips both the downloads and the grid, so
                        // nothing is listed.
                        if (!response.body()!!.getFavorites().isEmpty()) {
                            val mainFolder = context!!.filesDir.toString() + "/" + "Audio Box"
                            val folder = File(mainFolder)
                            if (folder.exists()) {
                                for (i in response.body()!!.getFavorites().get(0).getFavoriteValues().indices) {
                                    Log.d("pdf_file", response.body()!!.getFavorites().get(0).getFavoriteValues().get(i).getFileName())
                                    val createfile = File(folder.absolutePath + "/" + response.body()!!.getFavorites().get(0).getFavoriteValues().get(i).getFileName())
                                    Log.d("filePath", createfile.absolutePath + "/" + response.body()!!.getFavorites().get(0).getFavoriteValues().get(i).getFileName())
                                    // Presence is judged by name alone. A local file with the same
                                    // name is kept even if its content differs from the server's
                                    // copy.
                                    if (!createfile.exists()) {
                                        val audio_url = response.body()!!.getFavorites().get(0).getFavoriteValues().get(i).getUploadPath()
                                        val audio_file_name = response.body()!!.getFavorites().get(0).getFavoriteValues().get(i).getFileName()
                                        downloadAudio(audio_url, audio_file_name)
                                    } else {
                                        Log.d("audio_check", "file che")
                                    }
                                }
                                getPDFFiles()

                            } else {
                                // When the folder is missing, it is created and the request
                                // repeated, always with type AudioBox whatever type was passed.
                                // The second pass finds the folder and proceeds.
                                folder.mkdirs()
                                CheckAudio("AudioBox")
                                Toast.makeText(activity!!.applicationContext, " Folder not exits", Toast.LENGTH_LONG).show()
                            }

                        }

                    } else if (error.code == -1) {
                        Log.d("error_1", "-1" + response.message())
                    }

                } else {
                    Log.d("error", "${response.body()}")
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error", t.message)
                Toast.makeText(getContext() ?: return, "check your internet connection", Toast.LENGTH_LONG).show()

            }

        })
    }

    /**
     * Downloads one file into the Audio Box folder under the name the server gave.
     */
    private fun downloadAudio(audio_url: String, audio_file_name: String) {

        if (ConstantValue.AUTHOR != "") {
        }
        val mainFolder = context!!.filesDir.toString() + "/" + "Audio Box"
        val folder = File(mainFolder)
        // Server names are checked first, so a name such as ../x cannot place the download outside
        // the folder.
        if (!isInsideFolder(folder, audio_file_name)) {
            Log.d("audio_check", "invalid file name")
            return
        }
        PRDownloader.download(audio_url, folder.path, audio_file_name).build().start(object : OnDownloadListener {
            override fun onDownloadComplete() {
                // The fragment may be gone by now: the user left the screen.
                val manager = fragmentManager ?: return
                // Each completed download replaces this fragment with a fresh instance on the back
                // stack. The new instance repeats the sync and lists the new file, so several
                // downloads give several reloads.
                fragment = AudioFileFragment()
                fragmentTransaction = manager.beginTransaction()
                fragmentTransaction.replace(R.id.flFragment, fragment!!)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }

            override fun onError(error: com.downloader.Error?) {
                // A failed download only shows a toast, and only while the fragment still has a
                // context.
                Toast.makeText(context ?: return, "Download failed", Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Resolves both paths canonically, collapsing .. and following symbolic links, and requires
     * the target to sit strictly below the folder. With base /f/Audio Box, a.mp3 resolves to
     * /f/Audio Box/a.mp3 and passes, while ../a.mp3 resolves to /f/a.mp3 and fails. An empty name
     * resolves to the folder itself, which lacks the trailing separator and fails. An IOException
     * counts as outside.
     */
    private fun isInsideFolder(folder: File, name: String): Boolean {
        return try {
            val base = folder.canonicalFile
            val target = File(base, name).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * First step of the sync. It fetches the AudioBox list and shows the empty-state text when the
     * list is empty; otherwise it deletes local files the server no longer names. When nothing
     * needs deleting it hands over to CheckAudio. When something was deleted it reloads the
     * fragment, and the new instance then finds nothing to delete and moves on to CheckAudio.
     */
    fun CheckDelete() {
        progressDialog.show()
        val user: HashMap<String, String> = sessionManagement.GetUserDetails()
        val userId = user[SessionManagement.KEY_USER_ID]

        val apiInterFace = RetrofitBuilder.instance.retrofit
        val dataCall: Call<GetPdfBoxResponse> = apiInterFace.getPdfBoxPdf(userId, SendGetPdfResponse("AudioBox", "PubMed"))
        dataCall.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                progressDialog.dismiss()
                // The user may have left the screen before the reply came.
                if (context == null) return
                if (response.isSuccessful) {
                    progressDialog.dismiss()
                    val error: PdxboxErrorDetails = response.body()!!.getErrorDetails();
                    // appFolder is an app-named directory in the external files area, separate
                    // from the internal Audio Box folder. It is touched only when the server list
                    // is empty, and File.delete removes a directory only if it is empty.
                    val appFolder = getContext()!!.getExternalFilesDir(context!!.getResources().getString(R.string.app_name))
                    val mainFolder = context!!.filesDir.toString() + "/" + "Audio Box"
                    val folder = File(mainFolder)
                    if (error.code == 0) {
                        if (response.body()!!.getFavorites().isEmpty()) {
                            progressDialog.dismiss()
                            txt_no_found_audio.visibility = View.VISIBLE
                            appFolder?.delete()
                        } else {
                            progressDialog.dismiss()
                            txt_no_found_audio.visibility = View.GONE
                            // Creating the folder before listing it means a first run gets an
                            // empty listing and goes straight to CheckAudio.
                            if (!folder.exists()) {
                                folder.mkdirs()
                            }

                            val mainFolder = context!!.filesDir.toString() + "/" + "Audio Box"
                            val folder = File(mainFolder)
                            if (folder.isDirectory) {
                                listFile = folder.listFiles()!!
                            }
                            if (listFile.isEmpty()) {
                                CheckAudio("AudioBox")
                            } else {
                                // Server names come only from the first favourites group.
                                for (i in 0..response.body()!!.getFavorites().get(0).getFavoriteValues().size - 1) {
                                    api_list.add(response.body()!!.getFavorites().get(0).getFavoriteValues().get(i).getFileName())

                                }
                                for (i in listFile.indices) {
                                    val file_name = listFile[i].name
                                    file_list.add(file_name)

                                }
                                // The difference is computed only on API 24 and later. On older
                                // versions delete_list keeps its value, empty on a fresh instance,
                                // so nothing is deleted and CheckAudio runs.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // Comparison is exact and case-sensitive, unlike the match in
                                    // DeleteAudioBox. Example: the server lists a.mp3 and b.mp3
                                    // and the folder holds a.mp3 and c.mp3, so delete_list becomes
                                    // [c.mp3]. After c.mp3 is deleted and the fragment reloads,
                                    // the next pass finds nothing to delete, and CheckAudio
                                    // downloads b.mp3.
                                    delete_list = file_list.stream().filter { fileName: String -> !api_list.contains(fileName) }.collect(Collectors.toList())
                                }
                                if (delete_list.isEmpty()) {
                                    CheckAudio("AudioBox")
                                } else {
                                    for (i in delete_list.indices) {
                                        val dir = File(folder.path + "/" + delete_list[i])
                                        dir.delete()
                                    }

                                    // Reloading restarts the sync from a fresh instance whose
                                    // working lists are empty, instead of continuing with this
                                    // instance's lists.
                                    fragment = AudioFileFragment()
                                    fragmentTransaction = fragmentManager!!.beginTransaction()
                                    fragmentTransaction.replace(R.id.flFragment, fragment!!)
                                    fragmentTransaction.addToBackStack(null)
                                    fragmentTransaction.commit()

                                }

                            }

                        }


                    }

                } else {
                    Log.d("error", "${response.body()}")
                }
            }

            // A network failure dismisses the dialog, and shows a toast only while the fragment is
            // still attached.
            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                progressDialog.dismiss()
                Log.d("error", t.message)
                Toast.makeText(getContext() ?: return, "check your internet connection", Toast.LENGTH_LONG).show()

            }

        })
    }

}
