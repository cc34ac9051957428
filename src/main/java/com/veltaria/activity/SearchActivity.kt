/*
 * Shows search results for the keyword held in ConstantValue.searchKeyword, requesting them page
 * by page through ApiInterface, which hands each result back to getModelArrJournal. The first
 * result also builds a horizontal strip of page numbers sized from totalRecords; later results
 * only replace the journal list adapter. Taps from both lists arrive at getPosition: a page tap
 * requests that page and moves the selection, while favorite and article taps toggle rows in
 * DBHelper keyed by journalId. dbHelper is set in initDefine before any request, and both adapters
 * exist only after the first result.
 */
package com.veltaria.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.veltaria.R
import com.veltaria.adapter.ExpandCollapseJournalAdapter
import com.veltaria.adapter.PageAdapter
import com.veltaria.constants.ConstantValue
import com.veltaria.databases.DBHelper
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.interfaces.SearchCallback
import com.veltaria.model.ModelArrayOfJournal
import com.veltaria.model.ModelPage
import com.veltaria.rest.ApiInterface
import com.veltaria.utils.Utils

class SearchActivity : AppCompatActivity(), SearchCallback, ItemClickCallback {

    lateinit var context: Context

    private lateinit var pageAdapter: PageAdapter
    private lateinit var journalAdapter: ExpandCollapseJournalAdapter
    private lateinit var dbHelper: DBHelper
    /**
     * Empty until the first result is handled, so getModelArrJournal uses its emptiness to decide
     * whether the page strip still needs building.
     */
    private var arrOfModelPage = ArrayList<ModelPage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        supportActionBar!!.hide();
        context = this
        initDefine()
    }

    //------------------------------->
    // Initial Define
    //------------------------------->

    private fun initDefine() {
        dbHelper = DBHelper(context)
        // Page numbers travel as strings, and the first request is always for page 1.
        getJournal("1")
    }


    //------------------------------->
    // Call Webservice API
    //------------------------------->


    private fun getJournal(pageNo: String) {
        if (Utils.isOnline(context)) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // Passing the activity as the callback routes the response to getModelArrJournal.
            ApiInterface.getJournalByPage(context, ConstantValue.searchKeyword, pageNo, this@SearchActivity)
        } else {
            // When offline, no request is made and the progress bar stays as it was.
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }

    }

    //------------------------------->
    // Set Adapter
    //------------------------------->

    override fun getModelArrJournal(modelArrayOfJournal: ModelArrayOfJournal) {

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        // Only the first result builds the page strip and sets the vertical layout manager; later
        // results reuse both.
        if (arrOfModelPage.isEmpty()) {
            setPageAdapter(modelArrayOfJournal)

            findViewById<RecyclerView>(R.id.rvJournals).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            journalAdapter = ExpandCollapseJournalAdapter(context, null, modelArrayOfJournal.arrOfJournal, this, dbHelper)
            findViewById<RecyclerView>(R.id.rvJournals).adapter = journalAdapter
        } else {
            // A new adapter replaces the old one, so journalAdapter always refers to the list on
            // screen.
            journalAdapter = ExpandCollapseJournalAdapter(context, null, modelArrayOfJournal.arrOfJournal, this, dbHelper)
            findViewById<RecyclerView>(R.id.rvJournals).adapter = journalAdapter
        }
    }

    private fun setPageAdapter(modelArrayOfJournal: ModelArrayOfJournal) {

        // Float division keeps the remainder; for example, 45 records at 10 per page give 4.5.
        val pageCount = modelArrayOfJournal.totalRecords.toFloat() / ConstantValue.RECORD_PER_PAGE
        val pageNumber = pageCount.toString()
        // Digits after the decimal point decide whether a partial last page exists
        val afterDotNo = pageNumber.substring(pageNumber.indexOf(".") + 1)

        var totalPageNo = 0
        // For 4.5, the text after the dot is "5", so a fifth partial page is added; for 40 records
        // the value is 4.0, the fraction is "0", and the total stays at 4.
        if (afterDotNo.toInt() > 0) {
            totalPageNo = pageCount.toInt() + 1
        } else {
            totalPageNo = pageCount.toInt()
        }


        Log.d("<><><>", "" + totalPageNo)

        // Page entries are numbered from 1 so that they match the request values.
        for (i in 0 until totalPageNo) {
            val modelPage = ModelPage()
            modelPage.pageNo = i + 1
            this.arrOfModelPage.add(modelPage)
        }

        if (arrOfModelPage.isNotEmpty()) {
            // Marks page 1 as selected, matching the page fetched in initDefine.
            arrOfModelPage[0].isSelected = true
        }

        findViewById<RecyclerView>(R.id.rvPageNo).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        pageAdapter = PageAdapter(context, arrOfModelPage, this)
        findViewById<RecyclerView>(R.id.rvPageNo).adapter = pageAdapter
    }

    //------------------------------->
    // Button Click Event
    //------------------------------->


    override fun getPosition(view: View, position: Int, ivFavorite: ImageView, ivExFavorite: ImageView, ivArticle: ImageView, ivExArticle: ImageView) {
        when {
            view.id == R.id.llCellJournal -> {

            }

            view.id == R.id.ivFavorite -> {

                Utils.clickintertialAds(this)

                // The row is read from the shared list in ConstantValue at the tapped position, so
                // that list has to line up with the rows shown.
                val modelJournal = ConstantValue.arrOfModelJournal[position]

                // Toggles the favorite: an existing entry is deleted, otherwise the journal is
                // stored as Gson JSON under its id.
                if (dbHelper.isFavouriteOrNot(modelJournal.journalId)) {
                    dbHelper.deleteFavourite(modelJournal.journalId)
                } else {
                    dbHelper.insertFavourite(modelJournal.journalId, Gson().toJson(modelJournal))
                }
                // Redraws the rows so their icons reflect the new database state.
                journalAdapter.notifyDataSetChanged()
            }

            view.id == R.id.ivArticle -> {

                Utils.clickintertialAds(this)

                val modelJournal = ConstantValue.arrOfModelJournal[position]

                if (dbHelper.isArticleOrNot(modelJournal.journalId)) {
                    dbHelper.deleteArticle(modelJournal.journalId)
                } else {
                    dbHelper.insertArticle(modelJournal.journalId, Gson().toJson(modelJournal))
                }
                journalAdapter.notifyDataSetChanged()
            }
            view.id == R.id.tvPageNo -> {
                // The selected page number is sent as a string, and its result replaces the
                // journal adapter.
                getJournal("" + arrOfModelPage[position].pageNo)
                notifyPageAdapter(position)
            }
        }
    }

    private fun notifyPageAdapter(position: Int) {
        for (i in arrOfModelPage.indices) {
            // Only the tapped position remains selected, so exactly one page is highlighted.
            arrOfModelPage[i].isSelected = i == position
            pageAdapter.notifyDataSetChanged()
        }
    }

}
