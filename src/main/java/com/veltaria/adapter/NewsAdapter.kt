/*
 * Shows news categories as rows of a RecyclerView in which each row layout holds both a category
 * label and a banner ad view, and the entry's view type decides which of the two is used.
 * getItemViewType classifies each entry, and onBindViewHolder reads that type to either fill the
 * label or show and load the banner. For a category row, binding stores the position in the
 * clickable container's tag. A tap reads the tag back, copies the entry's category and feed URL
 * into fields on ConstantValue, and then reports the tap through ItemClickCallback.
 */
package com.veltaria.adapter

import android.content.Context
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
import com.veltaria.model.ModelNews
import com.veltaria.utils.Utils

class NewsAdapter(var context: Context, var arrOfCategory: ArrayList<ModelNews>, var itemClickCallback: ItemClickCallback) : RecyclerView.Adapter<NewsAdapter.CustomViewHolder>() {

    /**
     * View type for a category row, returned by getItemViewType and compared in onBindViewHolder.
     */
    val MENU_ITEM_VIEW_TYPE = 0

    /**
     * View type for an entry that stands in for a banner ad.
     */
    val BANNER_AD_VIEW_TYPE = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        // Every view type inflates the same row layout, and binding hides the half that is not
        // needed.
        val v = LayoutInflater.from(context).inflate(R.layout.row_of_category, null)
        return CustomViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrOfCategory.size
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {

        // The type comes from the entry itself, so an entry whose category is "" binds as an ad
        // row.
        val viewType = getItemViewType(position)

        if (viewType == MENU_ITEM_VIEW_TYPE) {
            holder.tvCategoryName.text = arrOfCategory[position].category
            // The click handler in CustomViewHolder reads this tag back and casts it to Int to
            // find the entry.
            holder.clCategory.tag = position
            holder.adView.visibility = View.GONE
        } else if (viewType == BANNER_AD_VIEW_TYPE) {
            holder.clCategory.visibility = View.GONE
            holder.adView.visibility = View.VISIBLE
            // The banner is requested again each time an ad row is bound.
            Utils.loadBannerAd(holder.adView, context)
        }
    }

    // An entry with an empty category is a placeholder for a banner ad
    override fun getItemViewType(position: Int): Int {
        if (arrOfCategory[position].category == "") {
            return BANNER_AD_VIEW_TYPE
        }
        return MENU_ITEM_VIEW_TYPE
    }

    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Each !! makes the holder's construction throw if the inflated layout lacks that id.
         */
        var adView = itemView.findViewById<AdView>(R.id.adView)!!
        var tvCategoryName = itemView.findViewById<TextView>(R.id.tvCategoryName)!!
        var clCategory = itemView.findViewById<RelativeLayout>(R.id.clCategory)!!
        var ivIndicator = itemView.findViewById<ImageView>(R.id.ivIndicator)!!

        init {
            // The holder itself is the container's listener, so each holder registers one listener
            // once.
            clCategory.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            when (v.id) {
                R.id.clCategory -> {
                    var position = v.tag as Int
                    // The shared values are written before the callback runs, so whoever receives
                    // getPosition can read them.
                    ConstantValue.VALUE_CATEGORY = arrOfCategory[position].category
                    ConstantValue.VALUE_RSS_FEED_URL = arrOfCategory[position].xmlFeedUrl
                    itemClickCallback.getPosition(v, position, ivIndicator, ivIndicator, ivIndicator, ivIndicator)
                }
            }
        }

    }
}
