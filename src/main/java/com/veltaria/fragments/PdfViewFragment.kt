/*
 * Shows a PDF page by page and, for subscribed users, reads the current page's text aloud with the
 * platform TextToSpeech engine. onViewCreated builds the billing client, then wires the pager,
 * page counter and buttons. The play button either toggles speech or opens a subscription dialog
 * whose rows launch a purchase flow from arrOfSkuDetails. Purchase results come back through
 * onPurchasesUpdated, which checks signatures, stores the subscribed flag in preferences and
 * starts reading the current page. Speech state is shared through isPlaying and the play icon, and
 * playReset is where speech is stopped and the icon restored.
 */
package com.veltaria.fragments

import android.app.Activity
import android.os.Bundle
import android.speech.tts.TextToSpeech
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
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy
import com.veltaria.R
import com.veltaria.billing.Security
import com.veltaria.constants.ConstantValue
import com.veltaria.custom.CustomToast
import com.veltaria.customclasses.MyApplication
import com.veltaria.customclasses.PDFViewPager
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.utils.PreferenceUtil

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter

import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.Locale

class PdfViewFragment : Fragment(), PurchasesUpdatedListener {

    /**
     * True while speech counts as running. playReset acts only when it is set, and the play button
     * toggles on it.
     */
    var isPlaying = false
    lateinit var pdfAdapter: PDFPagerAdapter
    lateinit var pdfFile: File
    private lateinit var backClickCallback: BackClickCallback
    lateinit var viewPdfOpen: View
    var textToSpeech: TextToSpeech? = null

    //In app purchase
    lateinit var mBillingClient: BillingClient
    /**
     * Filled asynchronously by SkuDetailsListener after billing setup. It stays empty until that
     * reply arrives, which the dialog rows check before launching a flow.
     */
    var arrOfSkuDetails: ArrayList<SkuDetails> = ArrayList()
    /**
     * Written by BillingSetupListener: false on disconnect, true once setup finishes.
     */
    var isBillingInitializeSuccess: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The engine starts asynchronously, so the language is set only in the init callback;
        // speak() calls made before init completes return ERROR. An engine from an earlier view
        // of this fragment is shut down first.
        textToSpeech?.shutdown()
        textToSpeech = TextToSpeech(
            activity,
            TextToSpeech.OnInitListener { status ->
                if (status != TextToSpeech.ERROR) {
                    textToSpeech?.setLanguage(Locale.ENGLISH)
                } else {
                    // context!! throws if the init callback arrives after the fragment is
                    // detached.
                    Toast.makeText(context!!, "Error, Try Again", Toast.LENGTH_SHORT).show()
                }
            })
        return inflater.inflate(R.layout.fragment_pdf_view, container, false)
    }

    //Init Billing
    private fun initBilling() {
        // setListener(this) routes each purchase result to onPurchasesUpdated. The connection is
        // asynchronous, so the details query runs only once BillingSetupListener hears that setup
        // has finished.
        mBillingClient = BillingClient
                .newBuilder(context!!)
                .enablePendingPurchases().setListener(this)
                .build()

        mBillingClient.startConnection(BillingSetupListener(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewPdfOpen must be set before initDefine and initAction, which look up every view
        // through it. initBilling runs first so mBillingClient is initialized before a dialog or
        // purchase callback can use it.
        viewPdfOpen = view
        //init billing
        initBilling()
        //Initialize
        initDefine()
        //Actions
        initAction()
    }

    private fun initDefine() {
        viewPdfOpen.findViewById<ImageView>(R.id.ivhistory).visibility = View.GONE
        viewPdfOpen.findViewById<ImageView>(R.id.ivBack).setImageResource(R.drawable.ic_new_back)
        viewPdfOpen.findViewById<ImageView>(R.id.ivBack).setColorFilter(context!!.resources.getColor(R.color.colorWhite))
        //Pdf Fetch
        pdfFile = File(ConstantValue.PDFPATH.replace("file:///", ""))
// Creating PDFPagerAdapter Object
        pdfAdapter = PDFPagerAdapter(context, pdfFile.absolutePath)
        val pdfViewPager = viewPdfOpen.findViewById<PDFViewPager>(R.id.pdfViewPager)!!
        // Setting the Adapter
        pdfViewPager.adapter = pdfAdapter
// Setting the Number of pages
        viewPdfOpen.findViewById<TextView>(R.id.ivPageCount)!!.text = "${pdfViewPager.currentItem + 1}" + "/" + "${pdfAdapter.count}"

        viewPdfOpen.findViewById<PDFViewPager>(R.id.pdfViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Called repeatedly while a page is dragged, so the counter refreshes and any speech
            // stops as soon as the user starts changing pages.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                viewPdfOpen.findViewById<TextView>(R.id.ivPageCount)!!.text = "${viewPdfOpen.findViewById<PDFViewPager>(R.id.pdfViewPager).currentItem + 1}" + "/" + "${pdfAdapter.count}"
                playReset()
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        if (ConstantValue.FILE_TYPE == 2) {
            viewPdfOpen.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
        } else {
            viewPdfOpen.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
        }

        // The title is the file name without its extension, e.g. report.pdf shows as report.
        viewPdfOpen.findViewById<TextView>(R.id.tvFragmentTitle).text = pdfFile.nameWithoutExtension
    }


    private fun initAction() {

        // The host activity must implement BackClickCallback, otherwise this cast throws
        // ClassCastException.
        backClickCallback = context as BackClickCallback
        viewPdfOpen.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            backClickCallback.onClickBack()
        }

        viewPdfOpen.findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
            // Subscription status comes from a stored preference, which onPurchasesUpdated sets
            // after a signature check.
            if (PreferenceUtil.getIsSubscribedFromPref(context!!)) {
                if (isPlaying) {
                    playReset()
                } else {
                    // A new PdfReader is opened on each tap and closed once the page text is
                    // extracted.
                    val pdfReader = PdfReader(pdfFile.absolutePath)
                    val textExtractor = SimpleTextExtractionStrategy()
                    // iText numbers pages from 1 while the pager counts from 0, hence the + 1.
                    val page = viewPdfOpen.findViewById<PDFViewPager>(R.id.pdfViewPager).currentItem + 1
                    val strText = PdfTextExtractor.getTextFromPage(pdfReader, page, textExtractor)
                    val schem = strText.split("\u00A7")
                    // split returns a List, and toString renders it in list form, e.g. text "a§b"
                    // becomes "[a, b]" before it is spoken.
                    speech(schem.toString())
                    pdfReader.close()
                }
            } else {
                openSubscription()
            }
        }

        viewPdfOpen.findViewById<ImageView>(R.id.ivplayBack).setOnClickListener {
            playReset()
            val pdfViewPager = viewPdfOpen.findViewById<PDFViewPager>(R.id.pdfViewPager)!!
            val pageNumber = pdfViewPager.currentItem
            val pageCount = pdfAdapter.count
            // Going back from index 0 does nothing. From index 3 the pager moves to index 2 and
            // the counter shows 3/N, since the old index equals the new one-based page number.
            if (pageNumber > 0) {
                viewPdfOpen.findViewById<PDFViewPager>(R.id.pdfViewPager).setCurrentItem(pageNumber - 1)
                viewPdfOpen.findViewById<TextView>(R.id.ivPageCount).text = "${pageNumber}" + "/" + "${pageCount}"
            }
        }

        viewPdfOpen.findViewById<ImageView>(R.id.ivPlayNext).setOnClickListener {
            playReset()
            val pdfViewPager = viewPdfOpen.findViewById<PDFViewPager>(R.id.pdfViewPager)!!
            val pageNumber = pdfViewPager.currentItem
            val pageCount = pdfAdapter.count
            // Forward stops at the last index. From index 3 of 10 the pager moves to index 4 and
            // the counter shows 5/10, the new index plus one.
            if (pageNumber < pageCount - 1) {
                viewPdfOpen.findViewById<PDFViewPager>(R.id.pdfViewPager).setCurrentItem(pageNumber + 1)
                viewPdfOpen.findViewById<TextView>(R.id.ivPageCount).text = "${pageNumber + 2}" + "/" + "${pageCount}"
            }
        }
    }

    private fun openSubscription() {
        val mDialogView = LayoutInflater.from(context!!).inflate(R.layout.dialog_subscription, null)
        val mAlertDialog = AlertDialog.Builder(context!!).setView(mDialogView).show()

        // Each row passes an index into arrOfSkuDetails, which keeps the order of the details
        // reply. The one-month row passes 0, the three-month row 2 and the six-month row 1.
        mDialogView.findViewById<RelativeLayout>(R.id.rlOneMonth).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                mAlertDialog.dismiss()
                doSubscription(0)
            } else {
                Toast.makeText(context!!, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }
        mDialogView.findViewById<RelativeLayout>(R.id.rl3Month).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                mAlertDialog.dismiss()
                doSubscription(2)
            } else {
                Toast.makeText(context!!, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }
        mDialogView.findViewById<RelativeLayout>(R.id.rl6Month).setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                mAlertDialog.dismiss()
                doSubscription(1)
            } else {
                Toast.makeText(context!!, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }

        mDialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            mAlertDialog.dismiss()
        }
    }

    private fun doSubscription(selectedPlan: Int) {
        // selectedPlan indexes arrOfSkuDetails directly. launchBillingFlow needs the context as an
        // Activity, and the outcome arrives later in onPurchasesUpdated.
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(arrOfSkuDetails[selectedPlan]).build()
        mBillingClient.launchBillingFlow(context!! as Activity, flowParams)
    }

    // Speaks the text in chunks of 3000 characters; the last, shorter chunk is spoken when substring runs past the end
    private fun speech(strText: String) {
        var startlimit = 0
        var endlimit = 3000
        while (true) {
            try {
                val chunk = strText.substring(startlimit, endlimit)
                val myHashRender = HashMap<String, String>()
                // The chunk text itself serves as the utterance id.
                myHashRender[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = chunk
                // The first chunk flushes anything still queued from an earlier page, and later
                // chunks are queued behind it.
                if (startlimit == 0) {
                    checkspeech(textToSpeech!!.speak(chunk, TextToSpeech.QUEUE_FLUSH, myHashRender))
                } else {
                    checkspeech(textToSpeech!!.speak(chunk, TextToSpeech.QUEUE_ADD, myHashRender))
                }
            } catch (e: Exception) {
                // For 7000 characters, 0 to 3000 and 3000 to 6000 are queued, then substring(6000,
                // 9000) throws and this branch queues 6000 to 7000 and returns. Text whose length
                // is an exact multiple of 3000, and empty text, end by speaking an empty final
                // chunk.
                val chunk = strText.substring(startlimit, strText.length)
                if (startlimit == 0) {
                    checkspeech(textToSpeech!!.speak(chunk, TextToSpeech.QUEUE_FLUSH, null))
                } else {
                    checkspeech(textToSpeech!!.speak(chunk, TextToSpeech.QUEUE_ADD, null))
                }
                return
            }
            startlimit = startlimit + 3000
            endlimit = endlimit + 3000
            isPlaying = true
        }

    }

    private fun checkspeech(result: Int) {
        // speak returns ERROR when the request cannot be queued, for example before the engine's
        // init callback has run. In that case the icon and flag are reset.
        if (result == TextToSpeech.ERROR) {
            Toast.makeText(context!!, "Error,Try Again", Toast.LENGTH_SHORT).show()
            playReset()
        } else if (result == TextToSpeech.SUCCESS) {
            // Swaps the play icon to pause so the next tap on it goes through playReset.
            viewPdfOpen.findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_pause)
            isPlaying = true
        }
    }

    override fun onDestroy() {
        // Speech is stopped before the engine is released, and the engine can no longer be used
        // after shutdown.
        if (textToSpeech != null) {
            playReset()
            textToSpeech?.shutdown()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Speech stops whenever the fragment leaves the foreground.
        playReset()
    }

    private fun playReset() {
        // Guarded by isPlaying, so calls made while nothing plays leave the icon untouched.
        if (isPlaying) {
            isPlaying = false
            textToSpeech?.stop()
            viewPdfOpen.findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_audio_file)
        }
    }
    //In app Purchase
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        billingResult?.let {
            val responseCode = billingResult.responseCode
            try {
                // ITEM_ALREADY_OWNED comes without a purchase list, so owned subscriptions are
                // read from the client instead. At least one must pass the signature check before
                // the subscribed flag is stored.
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases == null) {
                    val ownedPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList
                    if (ownedPurchases == null || ownedPurchases.none { verifyValidSignature(it.originalJson!!, it.signature!!) }) {
                        CustomToast.toastShort(context!!, "Something went wrong!...")
                        return
                    }
                    PreferenceUtil.setIsSubscribedToPref(context!!, true)
                    // A confirmed subscription then acts like a play tap: it stops speech if
                    // playing, otherwise reads the current page.
                    if (isPlaying) {
                        playReset()
                    } else {
                        val pdfReader = PdfReader.debugmode
                        val path = pdfFile.getAbsolutePath()
                        val pdfReader1 = PdfReader(path)
                        val textExtractor = SimpleTextExtractionStrategy()
                        val page = viewPdfOpen.findViewById<PDFViewPager>(R.id.pdfViewPager).currentItem + 1
                        val strText = PdfTextExtractor.getTextFromPage(pdfReader1, page, textExtractor)
                        val schem = strText.split("\u00A7")
                        speech(schem.toString())
                        pdfReader1.close()
                    }
                } else if (purchases != null && !purchases.isEmpty()) {
                    try {
                        for (purchase in purchases) {
                            val ORIGINALJSON = purchase.originalJson
                            val SIGNATURE = purchase.signature
                            if (!verifyValidSignature(ORIGINALJSON!!, SIGNATURE!!)) {
                                CustomToast.toastShort(context!!, "Something went wrong!...")
                                return
                            } else {
                                PreferenceUtil.setIsSubscribedToPref(context!!, true)
                                if (isPlaying) {
                                    playReset()
                                } else {
                                    val pdfReader = PdfReader.debugmode
                                    val path = pdfFile.getAbsolutePath()
                                    val pdfReader1 = PdfReader(path)
                                    val textExtractor = SimpleTextExtractionStrategy()
                                    val page = viewPdfOpen.findViewById<PDFViewPager>(R.id.pdfViewPager).currentItem + 1
                                    val strText = PdfTextExtractor.getTextFromPage(pdfReader1, page, textExtractor)
                                    val schem = strText.split("\u00A7")
                                    speech(schem.toString())
                                    pdfReader1.close()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            // Returns whatever Security.verifyPurchase reports for this key, data and signature.
            // Only an IOException becomes false, and other exceptions reach the caller's catch.
            val base64Key = MyApplication.getInstance().base64Key
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (ioe: IOException) {
            ioe.printStackTrace()
            false
        }
    }
}
