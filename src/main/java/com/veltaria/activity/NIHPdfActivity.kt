/*
 * Shows a remote PDF in a WebView through the Google Docs viewer and, for subscribed users,
 * downloads the same PDF, extracts its text with iText and reads it aloud with TextToSpeech. The
 * extracted text is cut into chunks held in finalList, and finalListposition marks the chunk being
 * spoken. The utterance listener attached in onInit advances that position and queues the next
 * chunk, while the play/pause, cancel and lifecycle methods stop, rebuild or reset the engine and
 * this shared state. Downloads go through DownloadManager, and a broadcast receiver picks up the
 * finished file by matching downloadID. View and favourite counts are posted to a Retrofit
 * service, and Google Play Billing supplies the subscription products, with a verified purchase
 * stored as a preference flag that gates the audio button.
 */
package com.veltaria.activity

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.example.ibc.retrofit.RetrofitBuilderOtherApps
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy
import com.veltaria.R
import com.veltaria.billing.Security
import com.veltaria.custom.CustomToast
import com.veltaria.customclasses.MyApplication
import com.veltaria.model.NIHBook.NihBooksFVResponse
import com.veltaria.model.NIHBook.NihVFSentResponse
import com.veltaria.utils.PreferenceUtil

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter

import java.io.File
import java.io.IOException
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NIHPdfActivity : AppCompatActivity(), TextToSpeech.OnInitListener, PurchasesUpdatedListener {

    lateinit var pdfAdapter: PDFPagerAdapter
    var mgr: DownloadManager? = null
    private var link: String=""
    private var bookTitle: String=""
    private var isPdf = true
    /**
     * Index into finalList of the chunk being spoken or spoken next; onDone advances it, and stop,
     * cancel and destroy reset it to 0.
     */
    private var finalListposition:Int =0
    /**
     * Chunks of the extracted PDF text, at most 1000 characters each, filled by speech only while
     * the list is empty.
     */
    private var finalList:ArrayList<String> = ArrayList()
    private var id:Int=0
    private var fav_count:Int=0
    /**
     * Id returned by DownloadManager.enqueue; the receiver acts only on the completion broadcast
     * carrying this id.
     */
    private var downloadID: Long = 0

    var textToSpeech: TextToSpeech? = null

    /**
     * Drives the play/pause button: true means a press pauses, false means a press resumes.
     */
    var isSpeaking = true

    /**
     * Subscription products in the order the billing query returned them; the dialog rows pick
     * from this list by index.
     */
    var arrOfSkuDetails: ArrayList<SkuDetails> = ArrayList()

    lateinit var mBillingClient: BillingClient

    /**
     * Set when billing setup finishes and cleared when the service disconnects.
     */
    var isBillingInitializeSuccess : Boolean = false

    fun getId(): Int {
        return id
    }

    fun setId(id: Int) {
        this.id=id
    }

    fun getFav_count(): Int {
        return fav_count
    }

    fun setFav_count(fav_count: Int) {
        this.fav_count=fav_count
    }

    /**
     * getLink, getBookTitle and getId feed the refresh button's restart intent.
     */
    fun getLink(): String {
        return link
    }

    fun setLink(link: String) {
        this.link=link
    }

    fun getBookTitle(): String {
        return bookTitle
    }

    /**
     * Stores into bookTitle only; the activity's window title is left as it is.
     */
    fun setTitle(title: String) {
        this.bookTitle=title
    }

    fun getDownloadID():Long {
        return downloadID
    }

    fun setDownloadID(downloadID:Long) {
        this.downloadID=downloadID
    }

    /**
     * Completes the download path started by the audio button: once the matching download
     * finishes, it parses the saved PDF and starts reading.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // -1 is used when the broadcast carries no download id.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadID == id) {
                Toast.makeText(this@NIHPdfActivity, "Download Completed", Toast.LENGTH_SHORT).show()


                // Same location the download request writes to: getExternalFilesDir(app_name +
                // "/temp/") plus the title and ".pdf", so a book titled Heart ends up as Heart.pdf
                // in that folder.
                val file = File(applicationContext.getExternalFilesDir(applicationContext.resources.getString(
                        R.string.app_name)+"/temp/"),
                        "$bookTitle.pdf")

                // Any failure while opening, parsing or speaking is dropped silently here, and the
                // play controls then stay hidden.
                try {
                    // Parses only when no chunks exist yet, so a repeated completion broadcast
                    // does not rebuild the list.
                    if (finalList.isEmpty()) {

                        val reader = PdfReader(file.absolutePath)
                        val n = reader.numberOfPages
                        var parsedText = ""
                        // iText numbers pages from 1, so the loop runs 1..n and appends each
                        // page's text in order.
                        for (i in 1..n) {
                            parsedText = """$parsedText${PdfTextExtractor.getTextFromPage(
                                    reader, i, SimpleTextExtractionStrategy())}"""
                        }
                        println(parsedText)
                        reader.close()

                        // speech fills finalList, then the first chunk is spoken with its own text
                        // as utterance id, and onDone continues from there.
                        speech(parsedText)
                        isSpeaking = true
                        val map = HashMap<String, String>()
                        map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = finalList[finalListposition]
                        textToSpeech!!.speak(finalList[finalListposition], TextToSpeech.QUEUE_ADD, map)
                        findViewById<LinearLayout>(R.id.ll_play_pause).visibility = View.VISIBLE
                    }

                }catch (ignored: Exception){

                }
            }
        }
    }
    /**
     * The receiver is registered here, before the audio button can enqueue any download, and is
     * unregistered in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_n_i_h_pdf)
        supportActionBar!!.hide()

        initBilling()

        registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        // The activity is its own OnInitListener; onInit attaches the utterance listener once the
        // engine is ready.
        textToSpeech = TextToSpeech(this, this)
        mgr = applicationContext.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        if (intent != null) {
            // getStringExtra returns null for an absent extra and !! then throws, so the starting
            // intent must carry Link and Title; id and fav_count default to 0.
            link = intent.getStringExtra("Link")!!
            id= intent.getIntExtra("id",0)
            fav_count= intent.getIntExtra("fav_count",0)
            bookTitle = intent.getStringExtra("Title")!!
            Log.d("URL", link)
            findViewById<TextView>(R.id.iv_like_pdf_count).text=fav_count.toString()
            findViewById<TextView>(R.id.txt_pdf_name).text=bookTitle

        }

        // Show the PDF through the Google Docs viewer
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.webView).loadUrl("https://docs.google.com/gview?embedded=true&url=$link")
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.webView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // This client replaces the plain one set above, and each time the WebView reports a
        // finished page a view is posted.
        findViewById<WebView>(R.id.webView).webViewClient=object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                sendViewOrFavourite("V")
            }
        }
        // Swaps the outline heart for the filled one and posts a favourite; the counter changes
        // only when the reply arrives.
        findViewById<ImageView>(R.id.iv_pdf_love).setOnClickListener {
            findViewById<ImageView>(R.id.iv_pdf_love).visibility=View.GONE
            findViewById<ImageView>(R.id.iv_pdf_loved).visibility=View.VISIBLE
            sendViewOrFavourite("F")
        }
        findViewById<TextView>(R.id.iv_like_pdf_count).text=fav_count.toString()

        // Handle back
        findViewById<ImageView>(R.id.iv_back_pdf).setOnClickListener {
            finish()
        }

        // Handle download
        findViewById<ImageView>(R.id.ivAudio).setOnClickListener {

            // Audio reading is limited to subscribers, read from the stored flag that
            // onPurchasesUpdated sets; everyone else gets the subscription dialog.
            if (PreferenceUtil.getIsSubscribedFromPref(this)) {

                // speech hides the bar once chunking ends; on the download path it stays visible
                // until the receiver has parsed the file.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                val creatingFolder: File = applicationContext.getExternalFilesDir(
                        applicationContext.resources.getString(R.string.app_name) + "/.temp")!!
                if (!creatingFolder.exists()) {
                    creatingFolder.mkdirs()
                }

                val file = File(applicationContext.getExternalFilesDir(applicationContext.resources.getString(
                        R.string.app_name) + "/temp/"), "$bookTitle.pdf")
                // A missing file is downloaded and then handled by onDownloadComplete; an existing
                // file is parsed and read at once.
                if (!file.exists()) {

                    val mgr = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                    val downloadUri = Uri.parse(link)
                    val request = DownloadManager.Request(downloadUri)
                    // This destination resolves to getExternalFilesDir(app_name)/temp/<title>.pdf,
                    // the same path checked above.
                    request.setDestinationInExternalFilesDir(applicationContext, resources.getString(R.string.app_name), "temp/" + bookTitle + ".pdf")
                    downloadID = mgr.enqueue(request)
                } else {
                    Toast.makeText(this@NIHPdfActivity, "Already Exit", Toast.LENGTH_LONG).show()

                    try {
                        // Clearing first makes the isEmpty check below always true, so each press
                        // rebuilds the chunks from the file.
                        finalList.clear()
                        if (finalList.isEmpty()) {

                            val reader = PdfReader(file.absolutePath)
                            val n = reader.numberOfPages
                            var parsedText = ""
                            for (i in 1..n) {
                                parsedText = """$parsedText${PdfTextExtractor.getTextFromPage(
                                        reader, i, SimpleTextExtractionStrategy())}"""
                            }
                            println(parsedText)
                            reader.close()

                            speech(parsedText)
                            isSpeaking = true
                            val map = HashMap<String, String>()
                            map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = finalList[finalListposition]
                            textToSpeech!!.speak(finalList[finalListposition], TextToSpeech.QUEUE_ADD, map)
                            findViewById<LinearLayout>(R.id.ll_play_pause).visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        println(e)
                        Log.d("PDF Exception", e.message.toString())
                    }

                }
            } else {
                openSubscription()
            }
        }
        // Restarts the screen with the same link, title and id; fav_count is not passed, so the
        // new screen shows 0 until a favourite reply updates it.
        findViewById<ImageView>(R.id.ivrefresh).setOnClickListener {
            finish();
            val intent:Intent= Intent(this,NIHPdfActivity::class.java);
            intent.putExtra("Link",getLink());
            intent.putExtra("Title",getBookTitle());
            intent.putExtra("id",getId());
            startActivity(intent)
        }
        // Handle Play Pause
        findViewById<ImageView>(R.id.ivPlayPause).setOnClickListener {
            // Pausing shuts the engine down and builds a fresh one whose onInit re-attaches the
            // listener; finalListposition is not touched, so play resumes at the start of the
            // chunk that was cut off.
            if (isSpeaking) {
                isSpeaking = false
                textToSpeech!!.stop()
                textToSpeech!!.shutdown()
                textToSpeech =TextToSpeech(this, this);
                findViewById<ImageView>(R.id.ivPlayPause).setImageResource(R.drawable.ic_iconfinder_play_pause)
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                Toast.makeText(this@NIHPdfActivity, "Pause", Toast.LENGTH_LONG).show()
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            } else {
                Toast.makeText(this@NIHPdfActivity, "Play", Toast.LENGTH_LONG).show()
                isSpeaking = true
                findViewById<ImageView>(R.id.ivPlayPause).setImageResource(R.drawable.ic_iconfinder_player_play)
                // Past the last chunk, reading restarts from chunk 0; for example, with 3 chunks
                // and position 3, the first chunk is spoken again.
                if (finalListposition < finalList.size) {
                    val map = HashMap<String, String>()
                    map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = finalList[finalListposition]
                    textToSpeech!!.speak(finalList[finalListposition], TextToSpeech.QUEUE_ADD, map)
                } else {
                    finalListposition = 0
                    val map = HashMap<String, String>()
                    map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = finalList[finalListposition]
                    textToSpeech!!.speak(finalList[finalListposition], TextToSpeech.QUEUE_ADD, map)
                }
            }
        }
        // finish runs first, then speech is stopped and the chunks and position are cleared so
        // nothing keeps speaking while the screen closes.
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            finish();
            textToSpeech!!.stop()
            textToSpeech!!.shutdown()
            isSpeaking = false
            if (finalList.isNotEmpty()){
                finalList.clear()
            }
            finalListposition=0
        }
    }

    /**
     * Posts the book id and type asynchronously; on success the reply's first entity supplies the
     * new count, with type F updating the favourite counter from favCount and any other type
     * updating the view counter from viewCount.
     */
    private fun sendViewOrFavourite(type:String){
        val call = RetrofitBuilderOtherApps.instance.retrofit.nihVF("YOUR_API_KEY", NihVFSentResponse(id.toString(), type))
        call.enqueue(object : Callback<NihBooksFVResponse> {
            // Retrofit delivers these callbacks on the main thread on Android, so the views can be
            // set directly.
            override fun onResponse(call: Call<NihBooksFVResponse>, response: Response<NihBooksFVResponse>) {
                if (response.isSuccessful) {

                    Log.d("response_pdf", response.body().toString())

                    if (type=="F")
                    findViewById<TextView>(R.id.iv_like_pdf_count).text=response.body()!!.entity[0].favCount.toString()
                    else
                        findViewById<TextView>(R.id.iv_pdf_eye_count).text=response.body()!!.entity[0].viewCount.toString()

                } else {
                    Toast.makeText(this@NIHPdfActivity, "response not success", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<NihBooksFVResponse>, t: Throwable) {
                Toast.makeText(this@NIHPdfActivity, "check your internet connection", Toast.LENGTH_SHORT).show()
                Log.d("response_fail", t.message)
            }
        })
    }

    /**
     * Runs once per TextToSpeech instance, including the ones created on pause and on return, so
     * the listener is attached each time.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {
                    runOnUiThread {
                    }
                    Log.i("TextToSpeech", "On Start$utteranceId")
                }

                // Called on the engine's thread, not the UI thread. Each finished chunk advances
                // the position and queues the next one, so reading runs through the whole list;
                // after the last chunk the position equals finalList.size, which the play button
                // treats as a restart.
                override fun onDone(utteranceId: String) {
                    isSpeaking=true;
                    finalListposition +=1
                    // Queue the next chunk, if any
                    if (finalListposition <finalList.size) {
                        val map = HashMap<String, String>()
                        map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = finalList[finalListposition]
                        textToSpeech!!.speak(finalList[finalListposition], TextToSpeech.QUEUE_ADD, map)
                    }
                }

                override fun onError(utteranceId: String) {}
            })
            // Language, rate and pitch are applied to every new engine, since pause and onRestart
            // replace it.
            textToSpeech!!.language = Locale.US
            textToSpeech!!.setSpeechRate(1.0f)
            textToSpeech!!.setPitch(1.0f)
            if (status == TextToSpeech.LANG_MISSING_DATA || status == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported")
            }
        } else {
            Toast.makeText(this, "Not Initialize", Toast.LENGTH_LONG).show()
        }
    }

    // Splits the text into chunks of 1000 characters for speaking
    private fun speech(speak:String) {
        // Fills only an empty list. It takes 1000-character slices until substring throws past the
        // end, then adds the remainder and hides the progress bar. For 2500 characters that gives
        // 0..1000, 1000..2000 and 2000..2500; for exactly 2000 characters the last entry is an
        // empty string; empty input yields a single empty chunk.
        if (finalList.isEmpty()) {
            var i = 0
            var j = 1000
            val text = speak.substring(0, speak.length)
            while (true) {
                Log.e("in loop", "" + i)
                try {
                    finalList.add(text.substring(i, j))
                    i += 1000
                    j += 1000
                } catch (ignored: Exception) {
                    finalList.add(text.substring(i, text.length))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    break
                }
            }
        }

    }

    /**
     * Unregisters the receiver registered in onCreate and releases the engine and the reading
     * state.
     */
    override fun onDestroy() {
        super.onDestroy();
        unregisterReceiver(onDownloadComplete)
        textToSpeech!!.stop()
        textToSpeech!!.shutdown()
        isSpeaking = false
        if (finalList.isNotEmpty()){
            finalList.clear()
        }
        finalListposition=0
    }

    /**
     * Leaving the screen stops speech and discards the position, so reading does not continue in
     * the background. The play controls are hidden with it; the audio button starts reading anew.
     */
    override fun onStop() {
        textToSpeech!!.stop()
        textToSpeech!!.shutdown()
        isSpeaking = false
        if (finalList.isNotEmpty()){
            finalList.clear()
        }
        finalListposition=0
        findViewById<LinearLayout>(R.id.ll_play_pause).visibility = View.GONE
        super.onStop()
    }

    // onStop shut the engine down, so returning to the screen builds a new one.
    override fun onRestart() {
        super.onRestart()
        textToSpeech = TextToSpeech(this, this)
    }

    /**
     * Connects to Play Billing with this activity as purchase listener, then loads the three
     * subscription products into arrOfSkuDetails.
     */
    private fun initBilling() {
        mBillingClient =
            BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Set whenever setup finishes, whatever the result's response code.
                isBillingInitializeSuccess = true
                val skuList = ArrayList<String>()
                skuList.add("subscription_one_month")
                skuList.add("subscription_three_month")
                skuList.add("subscription_six_month")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
                mBillingClient.querySkuDetailsAsync(
                    params.build(),
                    object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(
                            billingResult: BillingResult,
                            skuDetailsList: List<SkuDetails>?
                        ) {
                            // Only a successful reply with a non-null list adds products, appended
                            // in the order returned.
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (skuDetails in skuDetailsList) {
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
     * Each row launches a purchase only once product details have arrived; it dismisses the dialog
     * first, and the index it passes selects from arrOfSkuDetails in the order the query returned
     * them.
     */
    private fun openSubscription() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_subscription, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
        val mAlertDialog = mBuilder.show()

        mDialogView.findViewById<RelativeLayout>(R.id.rlOneMonth).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                mAlertDialog.dismiss()
                doSubscription(0)
            } else {
                Toast.makeText(this, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }

        mDialogView.findViewById<RelativeLayout>(R.id.rl3Month).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                mAlertDialog.dismiss()
                doSubscription(2)
            } else {
                Toast.makeText(this, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }

        mDialogView.findViewById<RelativeLayout>(R.id.rl6Month).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                mAlertDialog.dismiss()
                doSubscription(1)
            } else {
                Toast.makeText(this, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }

        mDialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            mAlertDialog.dismiss()
        }
    }

    /**
     * launchBillingFlow opens the Play purchase screen; the outcome arrives later in
     * onPurchasesUpdated.
     */
    private fun doSubscription(index: Int) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(arrOfSkuDetails[index])
        mBillingClient.launchBillingFlow(this, flowParams.build())
    }

    /**
     * Handles two cases. An already-owned reply with no purchases falls back to the locally cached
     * subscriptions and marks the user subscribed if any of them has a valid signature. Otherwise
     * each delivered purchase is verified in turn; the first invalid one shows an error and stops
     * the loop, leaving any flag set by earlier purchases in place. Exceptions are printed and
     * otherwise ignored.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: MutableList<Purchase>?
    ) {

        if (billingResult != null) {
            try {
                val resultCode = billingResult.responseCode
                if (resultCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases==null){
                    val ownedPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList
                    if (ownedPurchases != null && ownedPurchases.any { verifyValidSignature(it.originalJson, it.signature) }) {
                        PreferenceUtil.setIsSubscribedToPref(this, true)
                    }
                    return
                }

                if (purchases == null || purchases.isEmpty())
                    return
                else {
                    try {

                        for (purchase in purchases) {
                            val originalJson = purchase.originalJson
                            val signature = purchase.signature

                            if(verifyValidSignature(originalJson, signature)) {
                                PreferenceUtil.setIsSubscribedToPref(this, true)
                            } else {
                                CustomToast.toastShort(this, "Something went wrong!...")
                                return
                            }

                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    /**
     * Checks the purchase JSON against its signature using the app's base64 key; an IOException
     * counts as invalid, while other exceptions reach the caller's catch.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            Security.verifyPurchase(MyApplication.getInstance().base64Key, signedData, signature)
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }
}
