/*
 * Shows joke images loaded with Picasso, mixed with banner ads in the same list. Any item whose
 * name is null counts as an ad slot. getItemViewType picks the type, and onBindViewHolder switches
 * visibility between a card and an AdView that share one layout. Tapping an image runs the
 * interstitial call in Utils and then opens JokesImgDesActivity. The intent carries secondList,
 * the tapped position and that item's view count. Only list decides what is shown and how many
 * rows there are.
 */
package com.veltaria.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.veltaria.R
import com.veltaria.activity.JokesImgDesActivity
import com.veltaria.model.jokes.JokesItem
import com.veltaria.utils.Utils
import com.squareup.picasso.Picasso

import java.util.ArrayList

class JokesAdapter(
    var context: Context,
    var list: ArrayList<JokesItem>,
    var secondList: ArrayList<JokesItem>
) : RecyclerView.Adapter<JokesAdapter.CustomViewHolder>() {

    /**
     * Type codes returned by getItemViewType and matched in onBindViewHolder: 0 for joke cards and
     * 1 for ad slots.
     */
    var MENU_ITEM_VIEW_TYPE = 0
        private set
    val BANNER_AD_VIEW_TYPE = 1

    inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var adView: AdView
        var imageView: ImageView
        var cardview: CardView

        init {
            adView = view.findViewById(R.id.adView)
            imageView = view.findViewById(R.id.imgJokes)
            cardview = view.findViewById(R.id.cardview_jokes)
        }
    }

    /**
     * One layout holds both the card and the ad view, so viewType is not needed; bind shows one and
     * hides the other.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_jokes, null)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: CustomViewHolder, position: Int) {

        when (getItemViewType(position)) {
            MENU_ITEM_VIEW_TYPE -> {
                // Each branch sets both visibilities, because a recycled holder may last have
                // shown the other type and would otherwise keep its stale content.
                viewHolder.adView.visibility = View.GONE
                viewHolder.cardview.visibility = View.VISIBLE
                val photo = list[position].image
                // The image path is appended to a fixed host after every ".." is removed, so a
                // stored "../img/a.png" becomes host + "/img/a.png". Then each pair of backslash
                // characters is turned into one "/".
                val url = "https://api.omeletteinc.com" + photo.replace("..", "")
                val imageUrl = url.replace("\\\\", "/")

                Picasso.get().load(imageUrl).into(viewHolder.imageView)

                viewHolder.imageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        Utils.clickintertialAds(context)
                        val intent =
                            Intent(context, JokesImgDesActivity::class.java)
                        intent.putExtra("list", secondList)
                        // The position is the index into list, and it is sent unchanged alongside
                        // secondList.
                        intent.putExtra("position", position)
                        intent.putExtra("view", list[position].viewCount)
                        context.startActivity(intent)
                    }
                })
            }

            BANNER_AD_VIEW_TYPE -> {
                viewHolder.cardview.visibility = View.GONE
                viewHolder.adView.visibility = View.VISIBLE
                // A banner request is made on every bind of an ad row, including rebinds during
                // scrolling.
                Utils.loadBannerAd(viewHolder.adView, context)
                Log.d("menu_ads", position.toString())
            }

        }
    }

    override fun getItemViewType(position: Int): Int {
        val joke = list[position]
        // A null name is the only marker for an ad slot, and any non-null name makes the item a
        // joke card.
        return if (joke.name == null) {
            BANNER_AD_VIEW_TYPE
        } else MENU_ITEM_VIEW_TYPE
    }

    override fun getItemCount() = list.size
}
