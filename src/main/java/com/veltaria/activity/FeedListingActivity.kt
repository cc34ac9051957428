/*
 * Shows one news feed's items as a single-column list, with a default, empty ModelFeed after every
 * six entries. When the device is online, ReadXmlFeed downloads the feed off the main thread and
 * converts the XML to JSON. It then pulls the items out of an RDF, RSS-channel or Atom layout, and
 * evaluateResponse turns them into ModelFeed rows for rssFeed. If that yields nothing, rssFeed
 * downloads the same URL again through the Parser library, and evaluateArticle builds the rows
 * from its Article results. setFeedAdapter finally binds the shared arrOfFeeds list to the
 * RecyclerView.
 */
package com.veltaria.activity

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prof.rssparser.Article
import com.prof.rssparser.OnTaskCompleted
import com.prof.rssparser.Parser
import com.veltaria.R
import com.veltaria.adapter.FeedAdapter
import com.veltaria.constants.ConstantValue
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.model.ModelFeed
import com.veltaria.utils.Utils

import fr.arnaudguyon.xmltojsonlib.XmlToJson

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.android.synthetic.main.activity_feed_lising.*

import org.json.JSONArray
import org.json.JSONObject

class FeedListingActivity : AppCompatActivity() {

    /**
     * Keys looked up in the JSON that XmlToJson builds; AUTHOR includes its namespace prefix, so
     * it matches only elements written with that exact prefix.
     */
    private val DESCRIPTION = "description"
    private val CHANNEL = "channel"
    private val AUTHOR = "dc:creator"
    private val CREDIT = "credit"
    private val LINK = "link"
    private val TITLE = "title"
    private val ITEM = "item"

    /**
     * Set in onCreate before initDefine runs; dialogs, toasts and the adapter all use it, so
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    /**
     * evaluateResponse and rssFeed replace this reference, while evaluateArticle and the Parser
     * callback change the list in place, so the adapter holds whichever list object was current
     * when setFeedAdapter ran.
     */
    var arrOfFeeds = ArrayList<ModelFeed>()
    var feedAdapter: FeedAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_lising)
        supportActionBar!!.hide()
        context = this@FeedListingActivity

        initDefine()
    }

    private fun initDefine() {
        tvFragmentTitle.text = ConstantValue.VALUE_CATEGORY
        // Offline, no download starts and the list stays empty; only the toast appears.
        if (Utils.isOnline(context)) {
            ReadXmlFeed().execute()
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }

        ivBack.setOnClickListener {
            finish()
        }
    }

    /**
     * optString yields an empty string for a missing key, so Atom items, which carry only title
     * and link, get an empty description and author. An empty array from a failed or unrecognised
     * download gives an empty list, which sends rssFeed to its Parser fallback.
     */
    private fun evaluateResponse(jsonItemArray: JSONArray) {
        arrOfFeeds = ArrayList()

        for (i in 0 until jsonItemArray.length()) {
            val jsonItemObject = jsonItemArray.getJSONObject(i)

            val modelFeed = ModelFeed()

            val title = jsonItemObject.optString(TITLE)
            modelFeed.title = title
            val description = jsonItemObject.optString(DESCRIPTION)
            modelFeed.description = description
            val author = jsonItemObject.optString(AUTHOR)
            modelFeed.author = author
            val link = jsonItemObject.optString(LINK)
            modelFeed.webUrl = link

            arrOfFeeds.add(modelFeed)
        }

        rssFeed(arrOfFeeds)
    }


    /**
     * A null title or link becomes an empty string; with zero articles no adapter is set and the
     * list area is left as it was.
     */
    internal fun evaluateArticle(list: List<Article>) {
        for (i in list.indices) {
            val modelFeed = ModelFeed()
            val title = list[i].title
            modelFeed.title = title ?: ""
            val link = list[i].link
            modelFeed.webUrl = link ?: ""
            arrOfFeeds.add(modelFeed)
        }

        if (arrOfFeeds.isNotEmpty()) {
            // insert an empty item at every seventh position
            var blankPos = 6
            // The size is read again after each insert, so the grown tail is visited too: 20
            // articles get blanks at 6, 13 and 20.
            while (blankPos < arrOfFeeds.size) {
                val model = ModelFeed()
                arrOfFeeds.add(blankPos, model)
                blankPos += 7
            }

            setFeedAdapter()
        }
    }



    override fun onResume() {
        super.onResume()
    }

    /**
     * A span count of 1 makes the grid a single vertical column. The callback body is empty, so
     * item events passed through it cause nothing here.
     */
    private fun setFeedAdapter() {
        rvNotesList.layoutManager =
            GridLayoutManager(context, 1, RecyclerView.VERTICAL, false)
        feedAdapter = FeedAdapter(context, arrOfFeeds, object : ItemClickCallback {
            override fun getPosition(view: View, position: Int, ivFavorite: ImageView, ivExFavorite: ImageView, ivArticle: ImageView, ivExArticle: ImageView) {}
        })
        rvNotesList.adapter = feedAdapter
    }


    /**
     * A non-empty list from the XML path is shown directly; an empty one triggers a second
     * download through Parser. Each path inserts the blank rows exactly once, this branch in place
     * and the fallback inside evaluateArticle.
     */
    fun rssFeed(arrOfFeedParam: ArrayList<ModelFeed>) {
        if (arrOfFeedParam.isEmpty()) {
            // The dialog is local to this call, so only the two callbacks below can dismiss it,
            // and setCancelable(false) keeps back presses from closing it.
            val progressDialog = ProgressDialog(context)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog.setCancelable(false)
            progressDialog.show()
            val parser = Parser()
            parser.onFinish(object : OnTaskCompleted {

                //what to do when the parsing is done
                override fun onTaskCompleted(list: List<Article>) {
                    // Cleared first because evaluateArticle only appends to the list.
                    arrOfFeeds.clear()
                    if (progressDialog.isShowing) {
                        progressDialog.dismiss()
                    }
                    // evaluateArticle updates the RecyclerView, so it is posted to the main thread
                    // whatever thread delivers this callback.
                    runOnUiThread {
                        evaluateArticle(list)
                    }
                }

                //what to do in case of error
                override fun onError(e: Exception) {
                    // On error arrOfFeeds stays empty and no adapter is set.
                    if (progressDialog.isShowing) {
                        progressDialog.dismiss()
                    }
                }
            })

            //execute the parser with the url in string
            parser.execute(ConstantValue.VALUE_RSS_FEED_URL)
        } else {
            // Taken by reference, so the blanks below go into the same list object
            // evaluateResponse built.
            arrOfFeeds = arrOfFeedParam
            // insert an empty item at every seventh position
            var blankPos = 6
            // As in evaluateArticle, the size is read again after each insert.
            while (blankPos < arrOfFeeds.size) {
                val model = ModelFeed()
                arrOfFeeds.add(blankPos, model)
                blankPos += 7
            }
            setFeedAdapter()
        }
    }

    /**
     * The item array reaches onPostExecute through the jsonItemArray field; the String result is
     * null on every path. As an inner class it uses the activity's context and evaluateResponse
     * directly.
     */
    inner class ReadXmlFeed : AsyncTask<Void?, Void?, String?>() {
        var progressDialog: ProgressDialog? = null
        var jsonItemArray: JSONArray? = null
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(context)
            progressDialog!!.setMessage("Please Wait...")
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }

        override fun doInBackground(vararg voids: Void?): String? {
            try {
                // Starting from an empty array means any exception or unknown root leaves
                // onPostExecute with zero items rather than null, which leads to the Parser
                // fallback.
                jsonItemArray = JSONArray()
                val xmlToJson: XmlToJson
                // URLs containing ".rss" are read through HttpURLConnection with a User-Agent
                // header; any other URL uses a plain URLConnection with no extra header. Both
                // branches parse the same three layouts.
                if(ConstantValue.VALUE_RSS_FEED_URL.contains(".rss")){
                    val url = URL(ConstantValue.VALUE_RSS_FEED_URL)
                    val connection = url.openConnection() as HttpURLConnection
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0")
                    val inputStream = connection.inputStream
                    xmlToJson = inputStream.use { XmlToJson.Builder(it, null).build() }
                    connection.disconnect()
                    val jsonRSSFeed = xmlToJson.toJson()

                    if (jsonRSSFeed!!.has("rdf:RDF")) {
                        val jsonObject = jsonRSSFeed.getJSONObject("rdf:RDF")
                        val obj = jsonObject[ITEM]
                        // A lone item element arrives as an object rather than an array, so it is
                        // copied key by key into a new object and wrapped in a one-element array
                        // for evaluateResponse.
                        if (obj is JSONArray) {
                            jsonItemArray = jsonObject.getJSONArray(ITEM)
                        } else if (obj is JSONObject) {
                            val itr: Iterator<String> = obj.keys()
                            val itemArray = JSONArray()
                            val itemObj = JSONObject()
                            while (itr.hasNext()) {
                                val key = itr.next()
                                val value = obj[key]
                                itemObj.put(key, value)
                            }
                            itemArray.put(itemObj)
                            jsonItemArray = itemArray
                        }
                    } else {
                        // RSS layout: items are under rss, then channel; an item value that is not
                        // an array makes getJSONArray throw, ending in the catch with an empty
                        // array.
                        if (jsonRSSFeed.has("rss")) {
                            val jsonObject = jsonRSSFeed.getJSONObject("rss").getJSONObject(
                                CHANNEL
                            )
                            jsonItemArray = jsonObject.getJSONArray(ITEM)
                        }
                        else if (jsonRSSFeed.has("feed")){
                            // Atom layout: each entry becomes an object holding only title and
                            // link.
                            val jsonObject = jsonRSSFeed.getJSONObject("feed")
                            val itemArray = jsonObject.getJSONArray("entry")
                            val itArr = JSONArray()
                            for (i in 0 until itemArray.length()) {
                                val itObj = itemArray.getJSONObject(i)
                                val itItemObj = JSONObject()
                                itItemObj.put("title", itObj.optString("title"))
                                val linkObj = itObj["link"]
                                // With several link elements the first one's href is used; with
                                // one link object its link value wins and href is the fallback
                                // when that is empty or absent. Any other shape leaves the item
                                // without a link key.
                                if (linkObj is JSONArray) {
                                    val links = itObj.getJSONArray("link")
                                    val firstLink = links.getJSONObject(0)
                                    itItemObj.put("link", firstLink.optString("href"))
                                } else if (linkObj is JSONObject) {
                                    val singleLink = itObj.getJSONObject("link")
                                    if(singleLink.optString("link")==""){
                                        itItemObj.put("link", singleLink.optString("href"))
                                    }else{
                                        itItemObj.put("link", singleLink.optString("link"))
                                    }

                                }
                                itArr.put(itItemObj)
                            }
                            jsonItemArray = itArr
                        }
                    }
                }else {
                    val url = URL(ConstantValue.VALUE_RSS_FEED_URL)
                    val connection = url.openConnection()
                    connection.connect();
                    val inputStream = connection.getInputStream()
                    xmlToJson = inputStream.use { XmlToJson.Builder(it, null).build() }
                    val jsonRSSFeed = xmlToJson.toJson()

                    // Same RDF, RSS and Atom handling as the branch above.
                    if (jsonRSSFeed!!.has("rdf:RDF")) {
                        val jsonObject = jsonRSSFeed.getJSONObject("rdf:RDF")
                        val obj = jsonObject[ITEM]
                        if (obj is JSONArray) {
                            jsonItemArray = jsonObject.getJSONArray(ITEM)
                        } else if (obj is JSONObject) {
                            val itr: Iterator<String> = obj.keys()
                            val itemArray = JSONArray()
                            val itemObj = JSONObject()
                            while (itr.hasNext()) {
                                val key = itr.next()
                                val value = obj[key]
                                itemObj.put(key, value)
                            }
                            itemArray.put(itemObj)
                            jsonItemArray = itemArray
                        }
                    } else {
                        if (jsonRSSFeed.has("rss")) {
                            val jsonObject = jsonRSSFeed.getJSONObject("rss").getJSONObject(
                                CHANNEL)
                            jsonItemArray = jsonObject.getJSONArray(ITEM)
                        }
                        else if (jsonRSSFeed.has("feed")){
                            val jsonObject = jsonRSSFeed.getJSONObject("feed")
                            val itemArray = jsonObject.getJSONArray("entry")
                            val itArr = JSONArray()
                            for (i in 0 until itemArray.length()) {
                                val itObj = itemArray.getJSONObject(i)
                                val itItemObj = JSONObject()
                                itItemObj.put("title", itObj.optString("title"))
                                val linkObj = itObj["link"]
                                if (linkObj is JSONArray) {
                                    val links = itObj.getJSONArray("link")
                                    val firstLink = links.getJSONObject(0)
                                    itItemObj.put("link", firstLink.optString("href"))
                                } else if (linkObj is JSONObject) {
                                    val singleLink = itObj.getJSONObject("link")
                                    if(singleLink.optString("link")==""){ itItemObj.put("link", singleLink.optString("href"))
                                    }else{ itItemObj.put("link", singleLink.optString("link")) }
                                }
                                itArr.put(itItemObj)
                            }
                            jsonItemArray = itArr
                        }
                    }
                }



            } catch (e: Exception) {
                // Exceptions are only logged; the empty jsonItemArray still reaches onPostExecute.
                e.printStackTrace()
            }
            return null
        }

        /**
         * Runs on the main thread: the dialog goes first, then the items go to evaluateResponse,
         * whose view updates need that thread.
         */
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            try {
                progressDialog?.apply {
                    if (isShowing) {
                        dismiss()
                    }
                }
                jsonItemArray?.apply {
                    evaluateResponse(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
