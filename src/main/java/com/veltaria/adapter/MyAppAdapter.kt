/*
 * Lists apps with icons loaded by Glide and opens the tapped app's store page. getItemViewType
 * gives the banner type to the one entry whose appName equals a fixed string and gives the menu
 * type to all other entries. onBindViewHolder loads the icon in every case but hides the row's
 * LinearLayout for the banner type. The bound position is kept in the RelativeLayout's tag, and
 * onClick reads it to fetch appUrl, which it uses as the store package id.
 */
package com.veltaria.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.veltaria.R
import com.veltaria.model.ModelMyApp

import java.util.ArrayList

class MyAppAdapter(
    var context: Context,
    var arrOfMyApp: ArrayList<ModelMyApp>
) : RecyclerView.Adapter<MyAppAdapter.CustomViewHolder>() {

    /**
     * Type codes returned by getItemViewType and matched in onBindViewHolder: 0 for normal app
     * rows and 1 for the specially named entry.
     */
    var MENU_ITEM_VIEW_TYPE = 0
        private set
    val BANNER_AD_VIEW_TYPE = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAppAdapter.CustomViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cell_of_my_app, null)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: CustomViewHolder, position: Int) {

        // DiskCacheStrategy.ALL keeps both the original download and the decoded or resized result
        // on disk, so icons reload from cache after recycling.
        Glide.with(context).load(arrOfMyApp[position].appIcon).apply(
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        ).into(viewHolder.ivIcon)

        when (getItemViewType(position)) {
            MENU_ITEM_VIEW_TYPE -> {
                // VISIBLE must be set explicitly, because a recycled holder may last have been
                // bound as the banner type with this layout hidden.
                viewHolder.llMobileApp.visibility = View.VISIBLE
                Glide.with(context).load(arrOfMyApp[position].appIcon).apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                ).into(viewHolder.ivIcon)
            }

            BANNER_AD_VIEW_TYPE -> {
                viewHolder.llMobileApp.visibility = View.GONE
                Glide.with(context).load(arrOfMyApp[position].appIcon).apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                ).into(viewHolder.ivIcon)
            }
        }

        // The tag carries the bound index to onClick, which casts it back to Int to look up the
        // entry.
        viewHolder.srlMyApp.tag = position
    }

    override fun getItemCount() = arrOfMyApp.size

    override fun getItemViewType(position: Int): Int {
        val myApp = arrOfMyApp[position]
        // Kotlin == calls equals, so only an exact, case-sensitive match of appName selects the
        // banner type.
        return if (myApp.appName == "PubMed HUB TV") {
            BANNER_AD_VIEW_TYPE
        } else MENU_ITEM_VIEW_TYPE
    }

    inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var ivIcon: ImageView
        var srlMyApp: RelativeLayout
        var llMobileApp: LinearLayout


        init {
            ivIcon = view.findViewById(R.id.ivAppIcon)
            srlMyApp = view.findViewById(R.id.srlMyApp)
            llMobileApp = view.findViewById(R.id.llMobileApp)
            // Only the RelativeLayout gets this listener, so it is the only view whose id can pass
            // the check in onClick.
            srlMyApp.setOnClickListener(this)
        }


        override fun onClick(v: View) {
            if (v.id == R.id.srlMyApp) {
                val position = v.tag as Int
                // appUrl is taken as the package id and inserted into the details query for the
                // store.
                val strPackageName = arrOfMyApp[position].appUrl
                try {
                    // The market: scheme opens an installed store app. If no activity handles it,
                    // ActivityNotFoundException is caught and the web Play Store details page is
                    // tried instead.
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$strPackageName")
                        )
                    )
                } catch (exception: ActivityNotFoundException) {
                    // This second launch sits outside the try block, so an
                    // ActivityNotFoundException here reaches the caller.
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$strPackageName")
                        )
                    )
                }
            }
        }

    }


}
