/*
 * Shows a list of book items in a RecyclerView where each row is either a book card or a banner
 * ad, chosen per position by getItemViewType from whether the item's title is null.
 * onBindViewHolder fills in the card's id, title and optional cover image. A tap on the card calls
 * Utils.clickintertialAds and then opens NIHPdfActivity, passing the book's link, title, id and
 * favourite count as extras. filterList swaps in a new list and redraws every row, so later binds
 * and taps read from that list.
 */
package com.veltaria.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.veltaria.R
import com.veltaria.activity.NIHPdfActivity
import com.veltaria.model.NIHBook.NIHBooksItem
import com.veltaria.utils.Utils
import com.squareup.picasso.Picasso

import java.util.ArrayList

class BooksAdapter(var context: Context, var list: ArrayList<NIHBooksItem>):
    RecyclerView.Adapter<BooksAdapter.CustomViewHolder>()  {
    /**
     * View type for a book card; onBindViewHolder compares it against getItemViewType, so it must
     * stay different from BANNER_AD_VIEW_TYPE.
     */
    var MENU_ITEM_VIEW_TYPE = 0
        private set
    val BANNER_AD_VIEW_TYPE = 1

    /**
     * Every row inflates one layout that holds both the card and the ad view, so each bind must
     * set the visibility of both to pick one.
     */
    inner class CustomViewHolder(view:View): RecyclerView.ViewHolder(view){
        var adView : AdView = view.findViewById<AdView>(R.id.adView)
        var nih_id: TextView = view.findViewById<TextView>(R.id.txtNihBookId)
        var nih_title: TextView = view.findViewById<TextView>(R.id.txtNihBookTitle)
        var cardview: CardView = view.findViewById<CardView>(R.id.cardview_nih_books)
        var nih_cover: ImageView = view.findViewById<ImageView>(R.id.iv_nih_cover_pic)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        // viewType is ignored here because one layout serves both kinds of row.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_books, null)
        return CustomViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: CustomViewHolder, position: Int) {
        when (getItemViewType(position)) {
            MENU_ITEM_VIEW_TYPE -> {
                // Both visibilities are set because a recycled holder may last have been bound as
                // an ad row.
                viewHolder.adView.setVisibility(View.GONE)
                viewHolder.cardview.setVisibility(View.VISIBLE)
                viewHolder.nih_id.text = list[position].nihBookID
                viewHolder.nih_title.text = list[position].bookTitle
                // With no cover image the id text stands in for the picture; otherwise the id is
                // hidden and the cover is loaded.
                if (list[position].featuredImage == null){
                    viewHolder.nih_id.visibility = View.VISIBLE
                    viewHolder.nih_cover.visibility = View.GONE
                }else{
                    viewHolder.nih_id.visibility = View.GONE
                    viewHolder.nih_cover.visibility = View.VISIBLE
                    val coverPath = "https://books-server.example"+list[position].featuredImage
                    val cover = coverPath.replace("\\\\","/")
                    Picasso.get().load(cover).into(viewHolder.nih_cover)
                }
                // The handler keeps the position from this bind and reads list[position] only when
                // the card is tapped.
                viewHolder.cardview.setOnClickListener {

                    Utils.clickintertialAds(context)
                    val intent = Intent(context,NIHPdfActivity::class.java)
                    intent.putExtra("Link","https://books-server.example/"+list[position].nihpdfBook)
                    intent.putExtra("Title",list[position].bookTitle)
                    intent.putExtra("id",list[position].nihpdfId)
                    // favCount is turned into text and parsed as an Int, so a null count sends 0,
                    // and text that is not an integer makes parseInt throw.
                    if (list[position].favCount != null){
                        intent.putExtra("fav_count",Integer.parseInt(list[position].favCount.toString()))
                    }else {
                        intent.putExtra("fav_count",0)
                    }
                    context.startActivity(intent)

                }
            }
            BANNER_AD_VIEW_TYPE -> {
                viewHolder.cardview.setVisibility(View.GONE)
                viewHolder.adView.setVisibility(View.VISIBLE)
                // The banner is requested again on every bind of an ad row, including rebinds
                // after scrolling.
                Utils.loadBannerAd(viewHolder.adView,context)
                Log.d("menu_ads",position.toString());
            }

        }
    }

    // Items without a title are placeholders for banner ads
    override fun getItemViewType(position: Int): Int {
        // For a list of [book, item with null title, book], this gives types 0, 1, 0.
        return when (list[position]!!.bookTitle){
            null -> BANNER_AD_VIEW_TYPE
            else -> MENU_ITEM_VIEW_TYPE
        }

    }

    /**
     * Takes the given list itself rather than a copy, then redraws every row, so later changes to
     * the caller's list show up on the next bind.
     */
    fun filterList(filterdNames: ArrayList<NIHBooksItem>) {
        this.list = filterdNames
        notifyDataSetChanged()
    }

}
