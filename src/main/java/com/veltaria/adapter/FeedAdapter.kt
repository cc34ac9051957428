/*
 * Lists feed entries in a RecyclerView. Entries with an empty title become banner ad rows, and the
 * rest show their title rendered from HTML. Tapping a title row writes the entry's web URL, first
 * author and year into shared ConstantValue fields, then reports the tap through
 * ItemClickCallback.getPosition. The row position travels from onBindViewHolder to onClick through
 * the title layout's tag.
 */
package com.veltaria.adapter

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.veltaria.R
import com.veltaria.constants.ConstantValue
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.model.ModelFeed
import com.veltaria.utils.Utils

import java.util.ArrayList

class FeedAdapter(
    var context: Context, var arrOfFeed: ArrayList<ModelFeed>,
    var itemClickCallback: ItemClickCallback
) :
    RecyclerView.Adapter<FeedAdapter.CustomViewHolder>() {
    var MENU_ITEM_VIEW_TYPE = 0
        private set
    val BANNER_AD_VIEW_TYPE = 1

    /**
     * Each holder registers itself as the title's click listener once, when it is created, and
     * onClick finds the entry from the view tag, not from the holder's adapter position.
     */
    inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var rltTitle: RelativeLayout = view.findViewById<RelativeLayout>(R.id.rltTitle)
        var tvTitle: TextView = view.findViewById<TextView>(R.id.tvTitle)
        var adView: AdView = view.findViewById<AdView>(R.id.adView)
        var ivIndicator: ImageView = view.findViewById<ImageView>(R.id.ivIndicator)

        init {
            rltTitle.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (v.getId() == R.id.rltTitle) {
                val currentPos: Int = v.getTag() as Int
                ConstantValue.WEBURL = arrOfFeed[currentPos].webUrl
                // Keeps the text before the first comma and strips the leading wrapper, so an
                // author value of [{"content":"Smith, J"}] gives Smith.
                ConstantValue.AUTHOR = arrOfFeed[currentPos].author.split(",")
                    .get(0).replace("[{\"content\":\"", "").replace("\"}", "")
                if (ConstantValue.AUTHOR.equals("")) {
                    ConstantValue.AUTHOR =""
                }
                // The year is the text before the first dash, so 2019-05-02 gives 2019; an empty
                // date, or one starting with a dash, falls back to CURRENT_YEAR.
                ConstantValue.YEAR = arrOfFeed[currentPos].date.split("-")
                    .get(0)
                if (ConstantValue.YEAR.equals("")) {
                    ConstantValue.YEAR = "" + ConstantValue.CURRENT_YEAR
                }
                // This runs only after the ConstantValue fields are written, so the callback sees
                // this entry's values; the same indicator image fills all four image arguments.
                itemClickCallback.getPosition(
                    v, currentPos, ivIndicator,
                    ivIndicator, ivIndicator, ivIndicator
                )
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        // viewType is not used, because both kinds of row share row_of_feeds and differ only in
        // which views are visible.
        val view = LayoutInflater.from(context).inflate(R.layout.row_of_feeds, null)
        return CustomViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrOfFeed.size
    }

    override fun onBindViewHolder(viewHolder: CustomViewHolder, position: Int) {
        when (getItemViewType(position)) {
            MENU_ITEM_VIEW_TYPE -> {
                // FROM_HTML_MODE_COMPACT is available only from API 24, so older devices use the
                // one-argument fromHtml; newlines are removed first in both branches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewHolder.tvTitle.text = Html.fromHtml(arrOfFeed.get(position).title.replace("\n", ""), Html.FROM_HTML_MODE_COMPACT)
                } else {
                    viewHolder.tvTitle.text = Html.fromHtml(arrOfFeed.get(position).title.replace("\n", ""))
                }
                // onClick reads this tag back to find the tapped entry.
                viewHolder.rltTitle.tag = position;
                viewHolder.adView.setVisibility(View.GONE)
            }
            BANNER_AD_VIEW_TYPE -> {
                viewHolder.rltTitle.setVisibility(View.GONE)
                viewHolder.adView.setVisibility(View.VISIBLE)
                // The banner is requested on every bind of an ad row.
                Utils.loadBannerAd(viewHolder.adView,context)
            }

        }
    }

    // Items with an empty title are placeholders for banner ads
    override fun getItemViewType(position: Int): Int {
        // Only an exactly empty title counts, so a title holding just spaces is still shown as a
        // feed row.
        if (arrOfFeed.get(position).title.equals("")){
            return BANNER_AD_VIEW_TYPE
        }else{
            return MENU_ITEM_VIEW_TYPE
        }

    }
}
