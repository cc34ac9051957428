/*
 * Shows a list of journal articles in which each row is a collapsed card, an expanded card with
 * the abstract and a play button, or a banner ad when the article title is empty. Each bind fills
 * both card variants from one ModelJournal and formats the citation and date text. It also starts
 * two Retrofit requests whose replies tint the favourite and my-article icons. Taps go to
 * ItemClickCallback with the position stored in each view's tag, except play, which reads the
 * abstract aloud for subscribers. Non-subscribers get a Play Billing dialog, and a verified
 * purchase sets the subscribed preference and reads the row saved in selectedPOS.
 */
package com.veltaria.adapter

import android.app.Activity
import android.content.Context
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.example.ibc.retrofit.RetrofitBuilder
import com.google.android.gms.ads.AdView
import com.veltaria.R
import com.veltaria.billing.Security
import com.veltaria.custom.CustomToast
import com.veltaria.customclasses.MyApplication
import com.veltaria.databases.DBHelper
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.model.ModelJournal
import com.veltaria.model.getPdfBox.GetPdfBoxResponse
import com.veltaria.model.getPdfBox.PdxboxFavoritesItem
import com.veltaria.model.sent.SendGetPdfResponse
import com.veltaria.utils.PreferenceUtil
import com.veltaria.utils.SessionManagement
import com.veltaria.utils.Utils

import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import org.jsoup.Jsoup

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Purchase results from the BillingClient built in initBilling arrive in onPurchasesUpdated,
 * because the builder registers this adapter as the listener. context must be an Activity, because
 * doSubscription casts it to start the billing flow.
 */
class ExpandCollapseJournalAdapter(var context: Context,
                                   var textToSpeech: TextToSpeech?,
                                   var arrOfJournals: ArrayList<ModelJournal>, var journalAdapterCallback: ItemClickCallback,
                                   var dbHelper: DBHelper
) : RecyclerView.Adapter<ExpandCollapseJournalAdapter.CustomViewHolder>(), PurchasesUpdatedListener {

    /**
     * Value 0 marks article rows, and getItemViewType returns it for any item with a non-empty
     * title. The private setter lets other classes read it but not change it.
     */
    var MENU_ITEM_VIEW_TYPE = 0
        private set
    /**
     * Set to true when the billing connection finishes setup and back to false when the service
     * disconnects.
     */
    var isBillingInitializeSuccess: Boolean = false
    /**
     * Assigned in initBilling, which first runs from onCreateViewHolder, so doSubscription and
     * onPurchasesUpdated need at least one created holder. Each later holder creation replaces it
     * with a new client.
     */
    lateinit var mBillingClient: BillingClient
    /**
     * Row whose play button was tapped last. A successful purchase in onPurchasesUpdated starts
     * reading this row.
     */
    var selectedPOS: Int = 0
    /**
     * Filled asynchronously by each successful SKU query in initBilling. New results are appended
     * to the list and never replace it, and the subscription dialog selects entries by index.
     */
    var arrOfSkuDetails = ArrayList<SkuDetails>()
    /**
     * Supplies the user id sent with both icon-state requests.
     */
    var sessionManagement: SessionManagement = SessionManagement(context)

    /**
     * Returned by getItemViewType for items whose title is empty. Such items stand in the list as
     * ad slots.
     */
    val BANNER_AD_VIEW_TYPE = 1

    /**
     * One layout serves both view types, so viewType is not read here and onBindViewHolder
     * switches the parts with visibility. Every call also runs initBilling, which starts a new
     * billing connection and SKU query.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.cell_collapse_of_journal, null)


        initBilling()
        return CustomViewHolder(view)
    }

    /**
     * The count includes banner items, because ads take list entries that have an empty title.
     */
    override fun getItemCount(): Int {
        return arrOfJournals.size
    }



    // The text is spoken in chunks of 3000 characters; the last, shorter chunk is handled in the catch block.
    private fun speech(position: Int, text: String) {
        // Example with a 7000-character text: pass one speaks 0–3000 with QUEUE_FLUSH and pass two
        // speaks 3000–6000 with QUEUE_ADD. Then substring(6000, 9000) throws, and the catch speaks
        // 6000–7000 with QUEUE_ADD. A text under 3000 characters throws on the first pass and is
        // spoken whole with QUEUE_FLUSH.
        var start: Int = 0
        var end: Int = 3000
        while (true) {
            try {
                val chunk = text.substring(start, end)
                val map = HashMap<String, String>()
                // The chunk text itself is used as the utterance id.
                map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = chunk
                if (start == 0) {
                    // QUEUE_FLUSH drops whatever the engine is saying or has queued, so starting a
                    // new row cuts off the previous reading.
                    val integer = textToSpeech?.speak(chunk, TextToSpeech.QUEUE_FLUSH, map)
                    checkspeech(position, integer!!);
                } else {
                    val integer = textToSpeech?.speak(chunk, TextToSpeech.QUEUE_ADD, map)
                    checkspeech(position, integer!!);

                }
                start += 3000
                end += 3000
            } catch (ex: java.lang.Exception) {
                // If the length is an exact multiple of 3000, start equals the length here and the
                // final chunk is empty.
                val chunk = text.substring(start, text.length)
                if (start == 0) {
                    val integer = textToSpeech?.speak(chunk, TextToSpeech.QUEUE_FLUSH, null)
                    checkspeech(position, integer!!);

                }
                else {
                    val integer = textToSpeech?.speak(chunk, TextToSpeech.QUEUE_ADD,null)
                    checkspeech(position, integer!!);

                }
                break
            }
        }

    }
    /**
     * On TextToSpeech.ERROR the engine is stopped and nothing is marked
     * playing. On SUCCESS the row is flagged and redrawn so its button shows the pause icon.
     */
    private fun checkspeech(pos :Int,integer: Int) {


        if (integer == TextToSpeech.ERROR) {
            Toast.makeText(context, "Error,Try Again", Toast.LENGTH_SHORT).show();
            // stop also drops any chunks still in the engine's queue.
            textToSpeech?.stop()
        }
        else if(integer == TextToSpeech.SUCCESS) {
            var modelJournal = arrOfJournals.get(pos)
            if(modelJournal is com.veltaria.model.ModelJournal) {
                modelJournal.isPlaying = true
            }
            // This runs once for every queued chunk, so a long abstract redraws its row once per
            // chunk.
            notifyItemChanged(pos)
        }



    }



    override fun onBindViewHolder(viewHolder: CustomViewHolder, position: Int) {

        // The type comes from the title of the same item, so an empty title always takes the
        // banner branch below.
        val viewType = getItemViewType(position)

        if (viewType == MENU_ITEM_VIEW_TYPE) {
            // The ad container is hidden, because a recycled holder may last have shown a banner.
            viewHolder.llCellJournal.visibility = View.VISIBLE
            viewHolder.adview_linear.visibility = View.GONE


            val journal = arrOfJournals.get(position)

            // isSelected decides which single card variant is visible. The play icon follows
            // isPlaying, which checkspeech sets and which setPlayfalse or a pause tap clears.
            if (journal.isSelected) {
                viewHolder.llExpand.visibility = View.VISIBLE
                viewHolder.llCellJournal.visibility = View.GONE


                if (journal.isPlaying ) {
                    viewHolder.ivPlay.setImageResource(R.drawable.ic_pause)
                }else{
                    viewHolder.ivPlay.setImageResource(R.drawable.ic_new_play_audio)
                }

            } else {
                viewHolder.llExpand.visibility = View.GONE
                viewHolder.llCellJournal.visibility = View.VISIBLE
            }

            // Both variants get the same values on every bind, whichever one is visible.
            viewHolder.tvIndexNo.text = journal.journalIndex.toString()
            viewHolder.tvExIndexNo.text = journal.journalIndex.toString()
            viewHolder.tvTitle.text = journal.journalArticleTitle
            viewHolder.tvExTitle.text = journal.journalArticleTitle

                // Every author but the last is followed by ", ". Example: ["A", "B"] gives "A, B".
                var strOfAuthors: String = ""

                for (i in journal.journalAuthors.indices) {
                    strOfAuthors = strOfAuthors + journal.journalAuthors[i]

                    if (i < journal.journalAuthors.size - 1) {
                        strOfAuthors = "$strOfAuthors, "
                    }
                }
                viewHolder.tvAuthors.text = strOfAuthors
                viewHolder.tvExAuthors.text = strOfAuthors

            // getJournal returns the citation line, for example "J Biol 12(3): 45-50".
            viewHolder.tvJournals.text = getJournal(journal)

            viewHolder.tvDate.text=getDate(journal)
            // The day name comes from getValidDate through stringToDate. A year-only or blank
            // result fails to parse, so stringToDate returns the current time and the day of the
            // bind is shown.
            viewHolder.tvDayName.text=getDayName(stringToDate(getValidDate(journal)))

            // The expanded variant copies the collapsed citation instead of calling getJournal
            // again.
            viewHolder.tvExJournals.text = viewHolder.tvJournals.text



                // An empty impact factor shows as "N/A" in both variants. The citation count below
                // follows the same rule.
                if (journal.journal.journalImpactFactor.isEmpty()) {
                    viewHolder.tvJournalIfValue.text = "N/A"
                    viewHolder.tvExJournalIfValue.text = "N/A"
                } else {
                    viewHolder.tvJournalIfValue.text = journal.journal.journalImpactFactor
                    viewHolder.tvExJournalIfValue.text = journal.journal.journalImpactFactor
                }

            if (journal.cTimesCited.isEmpty()) {
                viewHolder.tvCitationValue.text = "N/A"
                viewHolder.tvExCitationValue.text = "N/A"
            } else {
                viewHolder.tvCitationValue.text = journal.cTimesCited
                viewHolder.tvExCitationValue.text = journal.cTimesCited
            }




            // Each call sends one network request per bind and tints the icons later, after its
            // stale-row check. That check reads the icons' tags, which are assigned below in this
            // same bind before any Retrofit callback can run on the main thread.
            CheckFavourite(viewHolder.ivFavorite,viewHolder.ivExFavorite,journal.journalId)
            CheckMyArticle(viewHolder.ivArticle,viewHolder.ivExArticle,journal.journalId)


                 // Jsoup removes markup and every colon is stripped, which gives the same text
                 // that abletoRead speaks.
                 viewHolder.tvAbstract.text = html2text(journal.journalAbstract).replace(":", "")




                // Without a PMC id there is nothing to download, so the PDF button is hidden.
                if(journal.journalPMC==""){
                    viewHolder.rlPDFDownload.visibility=View.GONE
                }else{
                    viewHolder.rlPDFDownload.visibility=View.VISIBLE

                }

            Log.d("pmid",journal.journalPmid)


            // The tags carry the adapter position. onClick reads them back as Int, and the
            // icon-state callbacks use them to detect a rebound holder.
            viewHolder.llCellJournal.tag = position
            viewHolder.ivCollapse.tag = position
            viewHolder.ivPlay.tag = position
            viewHolder.ivShare.tag = position
            viewHolder.ivExShare.tag = position
            viewHolder.ivArticle.tag = position
            viewHolder.ivExArticle.tag = position
            viewHolder.ivFavorite.tag = position
            viewHolder.ivExFavorite.tag = position
            viewHolder.llGoToArticle.tag = position
            viewHolder.rlPDFDownload.tag=position

        }
        else if (viewType == BANNER_AD_VIEW_TYPE) {
            // For a banner both card layouts are hidden, and Utils.loadBannerAd runs on every bind
            // of this row.
            viewHolder.llCellJournal.visibility = View.GONE
            viewHolder.llExpand.visibility = View.GONE
            viewHolder.adview_linear.visibility = View.VISIBLE

            Utils.loadBannerAd(viewHolder.adView, context)
        }




    }
    /**
     * Clears every row's playing flag first, so only the row that checkspeech marks next shows the
     * pause icon. The spoken text matches the displayed abstract.
     */
    private fun abletoRead(position:Int) {
        setPlayfalse()
        val journal = arrOfJournals.get(position)
        speech(position , html2text(journal.journalAbstract).replace(":", ""))
    }

    /**
     * notifyDataSetChanged redraws every row, so any pause icon left on another row goes back to
     * play.
     */
    private fun setPlayfalse() {
        val size: Int = arrOfJournals.size
        for (i in 0 until size) {
            var modelJournal = arrOfJournals.get(i)
            if(modelJournal is com.veltaria.model.ModelJournal){
                modelJournal.isPlaying = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Finds the views of both card variants and the ad container once per holder, and routes all
     * taps through the single onClick below.
     */
    inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        var llCellJournal: LinearLayout = view.findViewById(R.id.llCellJournal)

        //TextViews
        var tvIndexNo: TextView = view.findViewById(R.id.tvIndexNo)
        var tvExIndexNo: TextView = view.findViewById(R.id.tvExIndexNo)
        var tvTitle: TextView = view.findViewById(R.id.tvTitle)
        var tvDayName: TextView = view.findViewById(R.id.tvDayName)
        var tvDate: TextView = view.findViewById(R.id.tvDate)
        var tvExTitle: TextView = view.findViewById(R.id.tvExTitle)
        var tvAuthors: TextView = view.findViewById(R.id.tvAuthors)
        var tvExAuthors: TextView = view.findViewById(R.id.tvExAuthors)
        var tvJournals: TextView = view.findViewById(R.id.tvJournals)
        var tvExJournals: TextView = view.findViewById(R.id.tvExJournals)
        var tvAbstract: TextView = view.findViewById(R.id.tvAbstract)
        var tvJournalIfValue: TextView = view.findViewById(R.id.tvJournalIfValue)
        var tvExJournalIfValue: TextView = view.findViewById(R.id.tvExJournalIfValue)
        var tvCitationValue: TextView = view.findViewById(R.id.tvCitationValue)
        var tvExCitationValue: TextView = view.findViewById(R.id.tvExCitationValue)

        //ImageViews
        var ivArticle: ImageView = view.findViewById(R.id.ivArticle)
        var ivExArticle: ImageView = view.findViewById(R.id.ivExArticle)
        var ivFavorite: ImageView = view.findViewById(R.id.ivFavorite)
        var ivExFavorite: ImageView = view.findViewById(R.id.ivExFavorite)
        var ivShare: ImageView = view.findViewById(R.id.ivShare)
        var ivExShare: ImageView = view.findViewById(R.id.ivExShare)
        var ivCollapse: ImageView = view.findViewById(R.id.ivCollapse)
        var ivPlay: ImageView = view.findViewById(R.id.ivPlay)


        // LinearLayout or RelativeLayout
        var llExpand: LinearLayout = view.findViewById(R.id.llExpand)
        var llGoToArticle: LinearLayout = view.findViewById(R.id.llGoToArticle)

        var rlPDFDownload:RelativeLayout =view.findViewById(R.id.rlPDFDownload)

        //for banner ad
        var adview_linear:RelativeLayout =view.findViewById(R.id.adview_linear)
        var adView:AdView =view.findViewById(R.id.adView)
        init {

            llCellJournal.setOnClickListener(this)
            ivCollapse.setOnClickListener(this)
            ivShare.setOnClickListener(this)
            ivExShare.setOnClickListener(this)
            ivArticle.setOnClickListener(this)
            ivExArticle.setOnClickListener(this)
            ivFavorite.setOnClickListener(this)
            ivExFavorite.setOnClickListener(this)
            llGoToArticle.setOnClickListener(this)
            rlPDFDownload.setOnClickListener(this)
            ivPlay.setOnClickListener(this)
        }

        /**
         * Every branch except play takes the position from the tapped view's tag. It passes the
         * position, together with this holder's four favourite and article icons, to
         * journalAdapterCallback.
         */
        override fun onClick(v: View) {
            if (v.id == R.id.llCellJournal || v.id == R.id.ivShare ||  v.id == R.id.ivFavorite || v.id == R.id.ivExFavorite || v.id == R.id.ivArticle  || v.id == R.id.ivExArticle  || v.id == R.id.ivCollapse || v.id == R.id.ivExShare ||v.id == R.id.llGoToArticle) {
                val position: Int = v.tag as Int
                journalAdapterCallback.getPosition(v, position,ivFavorite,ivExFavorite,ivArticle,ivExArticle)
            } else if(v.id == R.id.rlPDFDownload){
                val position: Int = v.tag as Int
                journalAdapterCallback.getPosition(v, position,ivFavorite,ivExFavorite,ivArticle,ivExArticle)
            }
            else if (v.id == R.id.ivPlay) {
                val position:Int = v.tag as Int
                // The position is saved before the subscription check, so onPurchasesUpdated can
                // start reading this row once a purchase completes.
                selectedPOS = position

                val journal = arrOfJournals.get(position)


                if (!journal.isPlaying) {
                    // The subscription state comes from preferences, which onPurchasesUpdated sets
                    // to true after a verified purchase.
                    if (PreferenceUtil.getIsSubscribedFromPref(context)) {
                        abletoRead(position)
                    } else {
                        openSubscription()
                    }
                }else{
                    // Pausing clears only this row's flag, and stop also discards the chunks still
                    // queued.
                    journal.isPlaying = false
                    textToSpeech?.stop()
                    notifyItemChanged(position)

                }


            }
        }
    }



    /**
     * Builds a client with this adapter as the purchase listener and connects asynchronously. The
     * SKU query can only run inside onBillingSetupFinished, after the connection is up.
     */
    private fun initBilling() {
        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        mBillingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingServiceDisconnected() {
                isBillingInitializeSuccess = false
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                isBillingInitializeSuccess = true


                // The three subscription ids are queried as SUBS, and any matches are appended to
                // arrOfSkuDetails in the order the query returns them.
                val skus = java.util.ArrayList<String>()
                skus.add("subscription_one_month")
                skus.add("subscription_three_month")
                skus.add("subscription_six_month")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skus).setType(BillingClient.SkuType.SUBS)
                mBillingClient.querySkuDetailsAsync(params.build()
                ) { billingResult, skuDetailsList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (skuDetails in skuDetailsList) {

                            arrOfSkuDetails.add(skuDetails)

                        }

                    } else {
                        // A failed response code or a null list adds nothing, so the dialog keeps
                        // showing "Details not available" until some query succeeds.
                        Log.e("SKU Detail:", "NULL")
                    }
                }
            }
        })
    }




    /**
     * Each plan row launches the flow for a fixed index into arrOfSkuDetails. Cancel only closes
     * the dialog.
     */
    private fun openSubscription() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_subscription, null)

        val mAlertDialog = AlertDialog.Builder(context)
                .setView(view)
                .show()
        val rlOneMonth = view.findViewById<RelativeLayout>(R.id.rlOneMonth)
        val rl3Month = view.findViewById<RelativeLayout>(R.id.rl3Month)
        val rl6Month = view.findViewById<RelativeLayout>(R.id.rl6Month)
        val btnCancel : Button = view.findViewById(R.id.btnCancel)
        rlOneMonth.setOnClickListener {
            // Each row checks only that at least one SKU detail has loaded, then closes the dialog
            // before the billing flow opens.
            if (arrOfSkuDetails.size != 0) {
                mAlertDialog.dismiss()
                doSubscription(0)
            } else {
                Toast.makeText(context, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }
        rl3Month.setOnClickListener {
            if (arrOfSkuDetails.size != 0) {

                mAlertDialog.dismiss()
                doSubscription(2)
            } else {
                Toast.makeText(context, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }


        rl6Month.setOnClickListener {
            if (arrOfSkuDetails.size != 0) {
                mAlertDialog.dismiss()
                doSubscription(1)
            } else {
                Toast.makeText(context, "Details not available", Toast.LENGTH_SHORT).show()
            }
        }
        btnCancel.setOnClickListener{
            mAlertDialog.dismiss()

        }
    }

    /**
     * context is cast to Activity, so an adapter built with any other context throws
     * ClassCastException here. The outcome arrives in onPurchasesUpdated.
     */
    private fun doSubscription(index: Int) {
        // Launch the billing flow
        val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(arrOfSkuDetails[index])
                .build()
        mBillingClient.launchBillingFlow(context as Activity, billingFlowParams)
    }

    /**
     * The key from MyApplication and the purchase's JSON and signature go to
     * Security.verifyPurchase, whose result is returned. An IOException counts as not verified.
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

    override fun onPurchasesUpdated(billingResult: BillingResult?, list: MutableList<Purchase>?) {
        if (billingResult != null) {
            try {
                // ITEM_ALREADY_OWNED with no purchase list means the user already holds a
                // subscription. The owned SUBS purchases are queried, and any single one with a
                // valid signature is enough to unlock reading.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && list == null) {
                    try {
                        val ownedPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList
                        if (ownedPurchases != null && ownedPurchases.any { verifyValidSignature(it.originalJson, it.signature) }) {
                            PreferenceUtil.setIsSubscribedToPref(context, true)
                            abletoRead(selectedPOS)
                        } else {
                            CustomToast.toastShort(context, "Something went wrong!...")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Returning here keeps the owned case out of the list branch below.
                    return
                }
                // For any other response, only a non-empty list is processed. A null or empty
                // list, such as a cancelled flow, changes nothing.
                if (list != null && list.isNotEmpty()) {
                    try {

                        for (purchase in list) {
                            val originalJson = purchase.originalJson
                            val signature = purchase.signature
                            // The first invalid signature stops the loop with a toast. Purchases
                            // checked earlier in the loop have already set the subscribed flag.
                            if (!verifyValidSignature(originalJson, signature)) {
                                // Invalid purchase
                                CustomToast.toastShort(context, "Something went wrong!...")
                                return
                            }
                            // This runs once per valid purchase, and each abletoRead restarts
                            // speech from the first chunk of the selectedPOS row.
                            PreferenceUtil.setIsSubscribedToPref(context, true)
                            abletoRead(selectedPOS)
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
     * Builds the citation as the ISO abbreviation, then either "volume:pages" or "issue(sub):
     * pages". Example with abbreviation "J Biol", volume "12", issue "Vol 12, Issue 3" and pages
     * "45-50": the result is "J Biol 12(3): 45-50". With issue "null" the result is "J Biol
     * 12:45-50".
     */
    private fun getJournal(model: com.veltaria.model.ModelJournal) : String {
        var pubDate = model.journal.journalPubDate
        if (pubDate.length == 19) {
            pubDate = pubDate.substring(0, 10)
            Utils.getDateToString("yyyy-MM-dd", "yyyyMMMdd", pubDate)

        }  else if (pubDate.length == 4 && model.journal.journalPubDate != "null") {
            pubDate = pubDate.substring(0, 4)
        } else if (model.journal.journalPubDate == "null") {
            if(model.journalArticleDate.length==19){
                val articleDate = model.journalArticleDate.substring(0, 10)
                Utils.getDateToString("yyyy-MM-dd", "yyyyMMMdd", articleDate)

            } else if (model.journalArticleDate.length == 4 && model.journal.journalPubDate != "null") {
                pubDate =  model.journalArticleDate .substring(0, 4)
            }
        }
        // A "null" volume or pages value becomes a single space, so the parts still join.
        var volume: String = ""
        var pages: String = ""
        var issuePart: String = ""
        if(model.journal.journalVolume != "null") {
            volume = model.journal.journalVolume +":"
        } else {
            volume = " "
        }



        if (model.journalPages != "null") {
           pages =  model.journalPages
        } else {
           pages = " "
        }

        if(model.journal.journalIssue != "null") {
            issuePart = model.journal.journalIssue

            // Letters, colons and whitespace are removed before splitting on commas. "Vol 12,
            // Issue 3" becomes "12,3", which splits into ["12", "3"].
            issuePart=issuePart.replace("[a-zA-Z\\:\\s]".toRegex(), "").replace(":","")
            var issueNumbers = issuePart.split("\\,".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            issuePart=""
            // Two numbers give "a(b): pages", one or three or more give "a(): pages", and none
            // gives "(): pages". An issue that strips to "" splits to [""], and dropLastWhile
            // empties that to zero numbers.
            if(issueNumbers.size == 2){
                issuePart=issueNumbers[0]+"("+issueNumbers[1]+")"+": "+ pages
            } else if(issueNumbers.size >0){
                issuePart=issueNumbers[0]+"("+""+")"+": "+ pages
            } else {
                issuePart="("+""+")"+": "+ pages
            }
            // Pages are already inside issuePart and are blanked so they don't repeat. Volume is
            // blanked too, so the issue text replaces it.
            pages=""
            volume=""
        } else {
            issuePart=""
        }

      var citation = model.journal.journalISOAbbreviation+" "+volume
        citation = citation + issuePart
        citation=citation+pages
        // The case-insensitive removal applies to the whole citation, including the abbreviation.
        citation= citation.replace("issue","",true)
            .replace("volume","",true)
       return citation
    }

    /**
     * A 19-character timestamp such as "2021-03-15T00:00:00" is cut to "2021-03-15" and passed to
     * Utils.getDateToString with the patterns yyyy-MM-dd and yyyyMMMdd. A 4-character year gets a
     * literal prefix. The text "null" falls back to the article date, and any other length, such
     * as "", returns "".
     */
    fun getDate( model: com.veltaria.model.ModelJournal):String{
        var pubDate = model.journal.journalPubDate
        var journalPubDate=""
        if (pubDate.length == 19) {
            pubDate = pubDate.substring(0, 10)
            journalPubDate=Utils.getDateToString("yyyy-MM-dd", "yyyyMMMdd", pubDate)

        }  else if (pubDate.length == 4 && model.journal.journalPubDate != "null") {
            pubDate = pubDate.substring(0, 4)
            journalPubDate = "HeHe"+pubDate
        } else if (model.journal.journalPubDate == "null") {
            // In this branch only a 19-character article date yields a date, and any other value
            // gives " ".
            if(model.journalArticleDate.length==19){
                val articleDate = model.journalArticleDate.substring(0, 10)
                journalPubDate=Utils.getDateToString("yyyy-MM-dd", "yyyyMMMdd", articleDate)

            } else if (model.journalArticleDate.length == 4 && model.journal.journalPubDate != "null") {
                journalPubDate =  model.journalArticleDate .substring(0, 4)
            } else {
                journalPubDate =" "
            }
        }

return journalPubDate
    }
    /**
     * Follows the same branches as getDate, but uses the pattern dd-MM-yy. That is the only form
     * stringToDate parses, so the other results make the day name fall back to today.
     */
    fun getValidDate( model: com.veltaria.model.ModelJournal):String{
        var pubDate = model.journal.journalPubDate
        var journalPubDate=""
        if (pubDate.length == 19) {
            pubDate = pubDate.substring(0, 10)
            journalPubDate=Utils.getDateToString("yyyy-MM-dd", "dd-MM-yy", pubDate)

        }  else if (pubDate.length == 4 && model.journal.journalPubDate != "null") {
            pubDate = pubDate.substring(0, 4)
            journalPubDate = "HeHe"+pubDate
        } else if (model.journal.journalPubDate == "null") {
            if(model.journalArticleDate.length==19){
                val articleDate = model.journalArticleDate.substring(0, 10)
                journalPubDate=Utils.getDateToString("yyyy-MM-dd", "dd-MM-yy", articleDate)

            } else if (model.journalArticleDate.length == 4 && model.journal.journalPubDate != "null") {
                journalPubDate =  model.journalArticleDate .substring(0, 4)
            } else {
                journalPubDate =" "
            }
        }

        return journalPubDate
    }

    /**
     * Jsoup.parse followed by text() drops all tags and collapses runs of whitespace to single
     * spaces.
     */
    private fun html2text(html: String): String {
        return Jsoup.parse(html).text()
    }

    /**
     * "EEE" gives the short day name in the default locale, for example "Mon".
     */
    private fun getDayName(from: Date): String {
        val dateFormat = SimpleDateFormat("EEE")
        return dateFormat.format(from)
    }
    /**
     * If parsing fails, the Date() created above is kept, so the result is the current time and
     * never null.
     */
    private fun stringToDate(dtStart: String): Date {
        val format = SimpleDateFormat("dd-MM-yy")
        var date = Date()
        try {
            date = format.parse(dtStart)

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    /**
     * An empty title is the only thing that marks an ad slot, and there is no separate flag on
     * ModelJournal.
     */
    override fun getItemViewType(position: Int): Int {
        val journal = arrOfJournals.get(position)
        if (journal.journalArticleTitle == "") {
            // Item type banner add
            return BANNER_AD_VIEW_TYPE
        } else  {
            // Item type menu
            return MENU_ITEM_VIEW_TYPE
        }
    }




    /**
     * Requests the user's "Favorites" list for "PubMed" and tints both favourite icons. Orange
     * means journalId is in the first returned list, and white means it is not or the list is
     * empty.
     */
    private fun CheckFavourite(ivFavorite: ImageView, ivExFavorite: ImageView, journalId: String) {

        val user = sessionManagement.GetUserDetails()
        val id = user[SessionManagement.KEY_USER_ID]

        val apiInterface = RetrofitBuilder.instance.retrofit
        val getPdfBoxResponseCall: Call<GetPdfBoxResponse> = apiInterface.getPdfBoxPdf(id,SendGetPdfResponse("Favorites","PubMed"))
        getPdfBoxResponseCall.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                // The holder may have been rebound to another journal while this request ran.
                if (arrOfJournals.getOrNull(ivFavorite.tag as Int)?.journalId != journalId) return
                if (response.isSuccessful) {
                    // Only code 0 tints the icons, -1 is logged, and any other code leaves the
                    // icons as they were.
                    when (response.body()!!.errorDetails.code) {
                        0 -> {

                            if (response.body()!!.favorites.isNotEmpty()) {

                                var favorites: List<PdxboxFavoritesItem> = response.body()!!.favorites

                                var islike = "no"
                                // Only the first favorites item is scanned. Null values are
                                // skipped, and the match ignores case.
                                for (j in 0 until favorites[0].favoriteValues.size) {
                                    if (favorites[0].favoriteValues[j].favoriteValue != null) {


                                        if (favorites[0].favoriteValues[j].favoriteValue.equals(journalId,ignoreCase = true)) {
                                            islike = "yes"
                                            break
                                        }
                                    }
                                }
                                if (islike == "no") {

                                    ivFavorite.setColorFilter(context.resources.getColor(R.color.colorWhite))
                                    ivExFavorite.setColorFilter(context.resources.getColor(R.color.colorWhite))

                                } else {
                                    ivFavorite.setColorFilter(context.resources.getColor(R.color.colorOrange))
                                    ivExFavorite.setColorFilter(context.resources.getColor(R.color.colorOrange))
                                }

                            }else{
                                // An empty favorites list resets both icons to white, so a
                                // recycled holder doesn't keep another row's orange tint.
                                ivFavorite.setColorFilter(context.resources.getColor(R.color.colorWhite))
                                ivExFavorite.setColorFilter(context.resources.getColor(R.color.colorWhite))
                            }

                        }
                        -1 -> Log.d("error_1", "-1" + response.message())

                    }

                } else {
                    Log.d("error",response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error",t.message)
                // Each failed request shows its own toast, so a bind while offline gives two
                // toasts per journal row.
                Toast.makeText(context,"check your internet connection", Toast.LENGTH_LONG).show()
            }
        })

    }

    /**
     * Works like CheckFavourite but requests the "MyArticles" list. The parameters named
     * ivFavorite and ivExFavorite receive the article icons from onBindViewHolder, so those icons
     * are the ones tinted and the article icon's tag drives the stale-row check.
     */
    private fun CheckMyArticle(ivFavorite: ImageView, ivExFavorite: ImageView, journalId: String) {
        val user = sessionManagement.GetUserDetails()
        val id = user[SessionManagement.KEY_USER_ID]

        val apiInterface = RetrofitBuilder.instance.retrofit
        val getPdfBoxResponseCall: Call<GetPdfBoxResponse> = apiInterface.getPdfBoxPdf(id,SendGetPdfResponse("MyArticles","PubMed"))
        getPdfBoxResponseCall.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(call: Call<GetPdfBoxResponse>, response: Response<GetPdfBoxResponse>) {
                // The holder may have been rebound to another journal while this request ran.
                if (arrOfJournals.getOrNull(ivFavorite.tag as Int)?.journalId != journalId) return
                if (response.isSuccessful) {
                    when (response.body()!!.errorDetails.code) {
                        0 -> {

                            if (response.body()!!.favorites.isNotEmpty()) {

                                var favorites: List<PdxboxFavoritesItem> = response.body()!!.favorites

                                var islike = "no"
                                for (j in 0 until favorites[0].favoriteValues.size) {
                                    if (favorites[0].favoriteValues[j].favoriteValue != null) {


                                        if (favorites[0].favoriteValues[j].favoriteValue.equals(journalId,ignoreCase = true)) {
                                            islike = "yes"
                                            break
                                        }
                                    }
                                }
                                if (islike == "no") {

                                    ivFavorite.setColorFilter(context.resources.getColor(R.color.colorWhite))
                                    ivExFavorite.setColorFilter(context.resources.getColor(R.color.colorWhite))

                                } else {
                                    ivFavorite.setColorFilter(context.resources.getColor(R.color.colorOrange))
                                    ivExFavorite.setColorFilter(context.resources.getColor(R.color.colorOrange))
                                }

                            }else{
                                ivFavorite.setColorFilter(context.resources.getColor(R.color.colorWhite))
                                ivExFavorite.setColorFilter(context.resources.getColor(R.color.colorWhite))
                            }

                        }
                        -1 -> Log.d("error_1", "-1" + response.message())

                    }

                } else {
                    Log.d("error",response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error",t.message)
                Toast.makeText(context,"check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }
}
