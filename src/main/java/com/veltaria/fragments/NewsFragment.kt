/*
 * Shows a two-column grid of journal categories, each paired with a feed address, under a title
 * bar with a back button. onCreateView inflates the layout and runs initDefine. initDefine binds
 * the views, casts the host context to both callback interfaces and calls initArray. initArray
 * builds the category list and passes it to setCategoryAdapter, which may interleave empty entries
 * when the user is not premium and then installs the adapter and span rules. getPosition, the
 * ItemClickCallback hook, asks the host to open the feed screen.
 */
package com.veltaria.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltaria.R
import com.veltaria.adapter.NewsAdapter
import com.veltaria.constants.ConstantValue
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.FragmentCallback
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.model.ModelNews

import java.util.ArrayList

class NewsFragment : Fragment(), ItemClickCallback {
    /**
     * Host activity hooks, both cast from the context in initDefine, so the host must implement
     * FragmentCallback and BackClickCallback.
     */
    private lateinit var fragmentCallback: FragmentCallback
    private lateinit var backClickCallback: BackClickCallback
    private lateinit var viewNews: View
    /**
     * Taken from the inflated view and used for the grid layout manager and the adapter.
     */
    private lateinit var contextNews: Context
    private lateinit var rvNews: RecyclerView
    private lateinit var newsAdapter: NewsAdapter
    lateinit var ivBack: ImageView
    lateinit var tvFragmentTitle: TextView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewNews = inflater.inflate(R.layout.fragment_news, container, false)
        // This must be set before initDefine, because the call chain ends in setCategoryAdapter,
        // which reads contextNews.
        contextNews = viewNews.context
        initDefine()
        return viewNews
    }


    private fun initDefine() {
        rvNews = viewNews.findViewById<RecyclerView>(R.id.rvNews)
        ivBack = viewNews.findViewById<ImageView>(R.id.ivBack)
        tvFragmentTitle = viewNews.findViewById<TextView>(R.id.tvFragmentTitle)
        val ivhistory = viewNews.findViewById<ImageView>(R.id.ivhistory)
        ivhistory.visibility = View.GONE
        // Tints the back icon using the white color resource; the non-null assertion means this
        // runs only while the fragment is attached.
        ivBack.setColorFilter(context!!.resources.getColor(R.color.colorWhite))
        // A host that does not implement the interface makes this cast throw ClassCastException
        // while the view is being created.
        fragmentCallback = context!! as FragmentCallback
        backClickCallback = context!! as BackClickCallback
        ivBack.visibility = View.VISIBLE
        tvFragmentTitle.text = "Research News"
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                backClickCallback.onClickBack()

            }

        })
        // This runs last, after rvNews is bound, because the adapter setup at the end of the chain
        // writes to rvNews.
        initArray()

    }


    /**
     * Builds 28 entries in a fixed display order. A new ModelNews is created before each entry
     * because the list stores references: reusing one instance would leave every slot pointing at
     * the same object, which holds the last category and URL.
     */
    private fun initArray() {
        val arrOfModelNews = ArrayList<ModelNews>()
        var modelNews = ModelNews()

        modelNews.category = "Nature Genetics"
        modelNews.xmlFeedUrl = "http://feeds.nature.com/ng/rss/current"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Nature Immunology"
        modelNews.xmlFeedUrl = "http://feeds.nature.com/ni/rss/current"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Nature Medicine"
        modelNews.xmlFeedUrl = "http://www.nature.com/nm/current_issue/rss/"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Cell"
        modelNews.xmlFeedUrl = "https://www.cell.com/cell/current.rss"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Cell Cancer Cell"
        modelNews.xmlFeedUrl = "http://www.cell.com/cancer-cell/current.rss"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "JAMA"
        modelNews.xmlFeedUrl = "https://jamanetwork.com/rss/site_3/67.xml"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Diabetes"
        modelNews.xmlFeedUrl = "https://diabetes.diabetesjournals.org/rss/current.xml"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Genome Biology"
        modelNews.xmlFeedUrl = "https://link.springer.com/search.rss?facet-content-type=Article&facet-journal-id=13059&channel-name=Genome+Biology"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "NEJM"
        modelNews.xmlFeedUrl = "https://www.nejm.org/action/showFeed?jc=nejm&type=etoc&feed=rss"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "JBC"
        modelNews.xmlFeedUrl = "http://feeds.feedburner.com/jbc/SUcv"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Journal of Hepatology"
        modelNews.xmlFeedUrl = "https://www.journal-of-hepatology.eu/current.rss"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Lancet"
        modelNews.xmlFeedUrl = "https://www.thelancet.com/rssfeed/lancet_current.xml"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "The Lancet Oncology"
        modelNews.xmlFeedUrl = "http://www.thelancet.com/rssfeed/lanonc_current.xml"
        arrOfModelNews.add(modelNews)


        modelNews = ModelNews()
        modelNews.category = "Science"
        modelNews.xmlFeedUrl = "https://science.sciencemag.org/rss/current.xml"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Science Translational Medicine"
        modelNews.xmlFeedUrl = "http://stm.sciencemag.org/rss/current.xml"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Science Immunology"
        modelNews.xmlFeedUrl = "http://immunology.sciencemag.org/rss/current.xml"
        arrOfModelNews.add(modelNews)
        modelNews = ModelNews()
        modelNews.category = "Cancer Research"
        modelNews.xmlFeedUrl = "http://cancerres.aacrjournals.org/rss/current.xml"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Journal of Clinical Investigation"
        modelNews.xmlFeedUrl = "https://www.jci.org/rss"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Cancer Discovery"
        modelNews.xmlFeedUrl = "https://cancerdiscovery.aacrjournals.org/rss/current.xml"
        arrOfModelNews.add(modelNews)


        modelNews = ModelNews()
        modelNews.category = "Frontier Immunology"
        modelNews.xmlFeedUrl = "https://www.frontiersin.org/journals/immunology/rss"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Biofabrication"
        modelNews.xmlFeedUrl = "https://iopscience.iop.org/journal/rss/1758-5090"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Journal of Cancer"
        modelNews.xmlFeedUrl = "https://www.jcancer.org/rss/current.xml"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Cancer Letters"
        modelNews.xmlFeedUrl = "http://rss.sciencedirect.com/publication/science/03043835"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Gut"
        modelNews.xmlFeedUrl = "https://gut.bmj.com/rss/current.xml"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Circulation"
        modelNews.xmlFeedUrl =
            "https://www.ahajournals.org/action/showFeed?type=etoc&feed=rss&jc=circ"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "iScience"
        modelNews.xmlFeedUrl = "https://www.cell.com/iscience/inpress.rss"
        arrOfModelNews.add(modelNews)

        modelNews = ModelNews()
        modelNews.category = "Oncogene"
        modelNews.xmlFeedUrl = "https://www.nature.com/subjects/oncogenes.rss"
        arrOfModelNews.add(modelNews)


        modelNews = ModelNews()
        modelNews.category = "Oncoimmunology"
        modelNews.xmlFeedUrl = "https://www.tandfonline.com/feed/rss/koni20"
        arrOfModelNews.add(modelNews)

        // The list is handed over only after all entries are added, since the ad interleaving
        // below works from its size at that point.
        setCategoryAdapter(arrOfModelNews)

    }

    private fun setCategoryAdapter(arrOfModelNews: ArrayList<ModelNews>) {
        // Two spans per row in vertical order, not reversed; the span lookup below decides how
        // many of the two each position uses.
        val layoutManager = GridLayoutManager(contextNews, 2, GridLayoutManager.VERTICAL, false)
        rvNews.layoutManager = layoutManager

        // Conditions for Ads
        if (!ConstantValue.IS_PREMIUM) {
            // Every seventh slot receives an empty ModelNews, so each insert follows six real
            // entries.
            val offset = 6
            var index = 6
            // The range is computed once from the starting size, so inserts do not extend the
            // loop. With 28 entries (indices 0..27), inserts happen at 6, 13, 20 and 27, and the
            // list grows to 32. Positions 28 to 31 then hold the last four real entries.
            for (i in arrOfModelNews.indices) {
                if (i == index) {
                    // Inserting shifts every later entry one place right. Advancing by offset plus
                    // one then skips the inserted slot and six real entries.
                    arrOfModelNews.add(index, ModelNews())
                    index += offset + 1
                }
            }
        }
        // The adapter receives the list including any inserted empty entries, and this fragment as
        // its click callback.
        newsAdapter = NewsAdapter(contextNews, arrOfModelNews, this)

        rvNews.adapter = newsAdapter
        // The span for each position follows the adapter's view type for that position. A banner
        // takes both columns, which makes it a full-width row, while a menu item takes one column,
        // so two menu items share a row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (newsAdapter.getItemViewType(position) == newsAdapter.BANNER_AD_VIEW_TYPE) {
                    2
                } else if (newsAdapter.getItemViewType(position) == newsAdapter.MENU_ITEM_VIEW_TYPE) {
                    1
                } else {
                    -1
                }

            }
        }
    }

    /**
     * Ignores the position and all four image views, so every item reported here leads to the same
     * host call.
     */
    override fun getPosition(view: View, position: Int, ivFavorite: ImageView, ivExFavorite: ImageView, ivArticle: ImageView, ivExArticle: ImageView) {
        fragmentCallback.callFeedFragment()

    }

}
