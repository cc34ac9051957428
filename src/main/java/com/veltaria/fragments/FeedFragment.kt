/*
 * Shows a list of news items from a feed in a RecyclerView, with a second way to load the feed if
 * the first gives nothing. Once the view exists, initDefine starts ReadXmlFeed if online. That
 * task downloads the feed, turns the XML into JSON and reduces RDF, RSS or Atom data to one array
 * of item objects. evaluateResponse turns that array into ModelFeed entries and passes them to
 * rssFeed. An empty list makes rssFeed fetch the same URL again with Parser, whose articles go
 * through evaluateArticle. Both paths end in setFeedAdapter, and a tap on any row asks the host to
 * open its web screen.
 */
package com.veltaria.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prof.rssparser.Article
import com.prof.rssparser.OnTaskCompleted
import com.prof.rssparser.Parser
import com.veltaria.R
import com.veltaria.adapter.FeedAdapter
import com.veltaria.constants.ConstantValue
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.FragmentCallback
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.model.ModelFeed
import com.veltaria.utils.Utils

import fr.arnaudguyon.xmltojsonlib.XmlToJson

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

/**
 * The host activity is the context and must implement both BackClickCallback and FragmentCallback.
 * arrOfFeeds is the one list shared by both loading paths and the adapter.
 */
@Suppress("DEPRECATION")
class FeedFragment : Fragment(), ItemClickCallback {

    /**
     * Replaced by a new adapter on each setFeedAdapter call.
     */
    var feedAdapter: FeedAdapter? = null
    /**
     * Set in initDefine from the host context, so getPosition relies on initDefine having run
     * first.
     */
    private lateinit var fragmentCallback : FragmentCallback
    lateinit var viewFeed: View
    private lateinit var backClickCallback: BackClickCallback
    /**
     * The adapter gets this same list object, so later changes to it can reach what is on screen.
     */
    var arrOfFeeds: ArrayList<ModelFeed> = ArrayList()
    /**
     * JSON keys read by evaluateResponse; namespaced tags keep their prefix, as the "dc:creator"
     * key shows.
     */
    private val DESCRIPTION = "description"
    private val AUTHOR = "dc:creator"
    private val LINK = "link"
    private val TITLE = "title"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored before initDefine, since every later view lookup goes through it; it is lateinit,
        // so setFeedAdapter before this point would throw.
        viewFeed = view
        initDefine()
    }

    private fun initDefine() {
        viewFeed.findViewById<TextView>(R.id.tvFragmentTitle).text = ConstantValue.VALUE_CATEGORY
        viewFeed.findViewById<ImageView>(R.id.ivhistory).visibility = View.GONE
        viewFeed.findViewById<ImageView>(R.id.ivBack)
            .setImageResource(R.drawable.ic_new_back)
        viewFeed.findViewById<ImageView>(R.id.ivBack)
            .setColorFilter(context!!.resources.getColor(R.color.colorWhite))
        // These casts throw ClassCastException if the host does not implement the interface.
        backClickCallback = context!! as BackClickCallback
        fragmentCallback = context!! as FragmentCallback
        // When offline only a toast appears; nothing loads and the list stays empty.
        if (Utils.isOnline(context!!)) {
            ReadXmlFeed().execute()
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
        viewFeed.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            backClickCallback.onClickBack()
        }
    }

    private fun evaluateResponse(jsonItemArray: JSONArray) {
        // A new list, so the one handed to an earlier adapter is not changed by this loop.
        arrOfFeeds = ArrayList()
        for (i in 0 until jsonItemArray.length()) {
            val feed = ModelFeed()
            // optString returns "" for a missing key, so Atom entries, which carry only title and
            // link, get empty description, date and author.
            feed.title = jsonItemArray.getJSONObject(i).optString(TITLE)
            feed.description = jsonItemArray.getJSONObject(i).optString(DESCRIPTION)
            feed.date = jsonItemArray.getJSONObject(i).optString("prism:publicationDate")
            feed.author = jsonItemArray.getJSONObject(i).optString(AUTHOR)
            feed.webUrl = jsonItemArray.getJSONObject(i).optString(LINK)
            arrOfFeeds.add(feed)

        }
        // Passing an empty list here starts the Parser fallback in rssFeed.
        rssFeed(arrOfFeeds)
    }

    /**
     *  rss feed
     */
    fun rssFeed(arrOfFeedParam: ArrayList<ModelFeed>) {
        // Empty input means the XML path produced nothing, so the same URL is read again through
        // Parser.
        if (arrOfFeedParam.isEmpty()) {

            val progressDialog = ProgressDialog(context)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog.setCancelable(false)
            progressDialog.show()

            val parser = Parser()
            parser.onFinish(object : OnTaskCompleted {
                override fun onTaskCompleted(list: List<Article>) {
                    // Cleared first because evaluateArticle appends to arrOfFeeds rather than
                    // replacing it.
                    arrOfFeeds.clear()
                    if (progressDialog.isShowing) {
                        progressDialog.dismiss()
                    }

                    (context as Activity).runOnUiThread {
                        evaluateArticle(list)
                    }
                }

                // On failure only the dialog closes; the list stays as it was and no adapter is
                // set.
                override fun onError(e: Exception) {
                    if (progressDialog.isShowing) {
                        progressDialog.dismiss()
                    }
                }
            })
            parser.execute(ConstantValue.VALUE_RSS_FEED_URL)

        } else {
            // Keeps the caller's list by reference; blanks below are inserted into that same
            // object.
            arrOfFeeds = arrOfFeedParam

            // Inserts an empty ModelFeed at every seventh slot (6, 13, 20…); each insert shifts
            // later items, so stepping by 7 keeps six real feeds between blanks. With 14 feeds,
            // blanks go in at 6 and 13, giving 16 entries. Only positions below the original size
            // are checked, so no blank is ever appended at the end. Premium users get none, as in
            // evaluateArticle.
            if (!ConstantValue.IS_PREMIUM) {
                var index = 6
                val temp_count = arrOfFeeds.size
                for (pos in 0 until temp_count) {
                    if (pos == index) {
                        arrOfFeeds.add(index, ModelFeed())
                        index += 7
                    }
                }
            }
            setFeedAdapter()
        }
    }

    /**
     * Builds title and link only from each Article. If no articles arrive, the list stays empty
     * and setFeedAdapter is not called. The blank-slot insertion matches rssFeed.
     */
    internal fun evaluateArticle(list: List<Article>) {
        for (i in list.indices) {
            val feed = ModelFeed()
            // A missing title or link reads as "", as in evaluateResponse.
            feed.title = list[i].title ?: ""
            feed.webUrl = list[i].link ?: ""
            arrOfFeeds.add(feed)
        }
        if (!arrOfFeeds.isEmpty()) {
            if (!ConstantValue.IS_PREMIUM) {
                var index = 6
                val temp_count: Int = arrOfFeeds.size
                for (pos in 0 until temp_count) {
                    if (pos == index) {
                        arrOfFeeds.add(index, ModelFeed())
                        index += 7
                    }
                }
            }
            setFeedAdapter()
        }
    }

    /**
     * A grid with span count 1 in vertical orientation gives a single column. This fragment is
     * passed as the adapter's click callback.
     */
    fun setFeedAdapter() {
        val mGridLayoutManager =
            GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)
        viewFeed.findViewById<RecyclerView>(R.id.rvNotesList).layoutManager = mGridLayoutManager
        feedAdapter = FeedAdapter(context!!, arrOfFeeds, this)
        viewFeed.findViewById<RecyclerView>(R.id.rvNotesList).adapter = feedAdapter
    }

    /**
     * Ignores the position and all views, so every row tap has the same effect.
     */
    override fun getPosition(
        view: View, position: Int, ivFavorite: ImageView,
        ivExFavorite: ImageView, ivArticle: ImageView, ivExArticle: ImageView
    ) {
        fragmentCallback.callWebFragment()
    }

    /**
     * An inner class, so it holds a reference to the fragment and can call evaluateResponse
     * directly. Call order is onPreExecute, then doInBackground off the main thread, then
     * onPostExecute on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    @SuppressWarnings("deprecation")
    inner class ReadXmlFeed : AsyncTask<Void, Void, String>() {

        var progressDialog: ProgressDialog? = null
        /**
         * Written in doInBackground and read in onPostExecute; the return value is not used to
         * carry results.
         */
        var jsonItemArray: JSONArray? = null

        override fun onPreExecute() {
            super.onPreExecute()

            progressDialog = ProgressDialog(context)
            progressDialog!!.setMessage("Please Wait...")
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }

        override fun doInBackground(vararg params: Void?): String? {
            try {
                // Set to an empty array at the start, so onPostExecute always gets a non-null
                // array. If a later step throws, that array, often still empty, goes to
                // evaluateResponse, and an empty one triggers the Parser fallback.
                jsonItemArray = JSONArray()

                var jsonObject : JSONObject? = null
                // A URL containing ".rss" is opened as HttpURLConnection with a User-Agent header;
                // any other URL uses a plain URLConnection.
                if (ConstantValue.VALUE_RSS_FEED_URL.contains(".rss")) {

                    val url = URL(ConstantValue.VALUE_RSS_FEED_URL)
                    val connection = url.openConnection() as HttpURLConnection
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0")
                    val ins = connection.inputStream

                    // use closes the stream after conversion; a null JSON result throws at !! and
                    // is caught below.
                    jsonObject = ins.use { XmlToJson.Builder(it, null).build().toJson()!! }
                    connection.disconnect()
                } else {
                    val url = URL(ConstantValue.VALUE_RSS_FEED_URL)
                    val connection = url.openConnection()
                    connection.connect()
                    val ins = connection.getInputStream()

                    jsonObject = ins.use { XmlToJson.Builder(it, null).build().toJson()!! }
                }
                // Three root shapes are handled: rdf:RDF (RSS 1.0), rss/channel (RSS 2.0) and
                // feed/entry (Atom). Any other root leaves the array empty.
                if (jsonObject!!.has("rdf:RDF")) {
                    val rdf: JSONObject = jsonObject.getJSONObject("rdf:RDF")
                    val itemObj = rdf.get("item")

                    // One item element may come out as a single object rather than an array, so a
                    // lone object is copied into a one-element array.
                    if (itemObj is JSONArray) {

                        jsonItemArray = itemObj

                    } else if (itemObj is JSONObject) {
                        val iterator = itemObj.keys()
                        jsonItemArray = JSONArray()

                        val obj = JSONObject()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            obj.put(key, itemObj.get(key))
                        }
                        jsonItemArray!!.put(obj)
                    }

                } else if (jsonObject.has("rss")) {
                    val rss: JSONObject = jsonObject.getJSONObject("rss")
                    val channelObj: JSONObject = rss.getJSONObject("channel")

                    // getJSONArray throws if item is not an array, for example a channel with one
                    // item, and then the array stays empty.
                    jsonItemArray = channelObj.getJSONArray("item")
                } else if (jsonObject.has("feed")) {
                    val feed: JSONObject = jsonObject.getJSONObject("feed")

                    val jsonArray: JSONArray = feed.getJSONArray("entry")
                    jsonItemArray = JSONArray()
                    // Each entry is reduced to a title and a link string, so evaluateResponse can
                    // read it like an RSS item.
                    for (i in 0 until jsonArray.length()) {
                        val item = jsonArray.getJSONObject(i)
                        val obj = JSONObject()
                        obj.put("title", item.optString("title"))
                        val linkObj = item.opt("link")

                        // For a link array such as [{"href":"a"},{"href":"b"}] the first href "a"
                        // is used. For an object, a non-empty "link" value wins over "href". Any
                        // other link type adds no link key.
                        if (linkObj is JSONArray) {
                            obj.put("link", linkObj.getJSONObject(0).optString("href"))
                        } else if (linkObj is JSONObject) {
                            val innerObj = item.getJSONObject("link")
                            if (innerObj.optString("link") == "") {
                                obj.put("link", innerObj.optString("href"))
                            } else {
                                obj.put("link", innerObj.optString("link"))
                            }
                        }

                        jsonItemArray!!.put(obj)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Always null, because results are passed through jsonItemArray instead.
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                    }
                }
                // The dialog is dismissed first, so it closes even if evaluateResponse then
                // throws, which the catch below absorbs.
                if (jsonItemArray != null) {
                    evaluateResponse(jsonItemArray!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
