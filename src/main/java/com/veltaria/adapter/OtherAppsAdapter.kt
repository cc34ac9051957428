/*
 * Lists apps with name, note, icon, favourite count and view count, and turns entries without an
 * app name into banner ad rows. Both kinds use one layout, and binding switches between the ad
 * container and the app card. Tapping the card triggers an interstitial through Utils and sends a
 * "V" request to view_favourite. On success, that request shows the returned view count and opens
 * the app's store page. Tapping the favourite area sends an "F" request and stores the returned
 * favourite count in the entry. Unsuccessful responses and failed calls only show a toast.
 */
package com.veltaria.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.ibc.models.other_apps.GetFavCountResponse
import com.example.ibc.retrofit.RetrofitBuilderOtherApps
import com.google.android.gms.ads.AdView
import com.veltaria.R
import com.veltaria.model.other_apps.EntityItem
import com.veltaria.model.other_apps.FavouriteOPResponse
import com.veltaria.utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtherAppsAdapter(val items: ArrayList<EntityItem>, val context: Context) : RecyclerView.Adapter<OtherAppsAdapter.ViewHolder>() {
    /**
     * Ad rows use type 0. The value can be read from outside but set only inside this class.
     */
    var AD_TYPE_VIEW = 0
        private set
    /**
     * App rows use type 1.
     */
    val ITEM_TYPE_VIEW = 1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies layout parameters.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.other_apps, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The type comes from getItemViewType, which looks only at whether appName is null.
        val viewType = getItemViewType(position)

        if (viewType == ITEM_TYPE_VIEW) {
            // Both containers are set on every bind because a recycled holder may last have shown
            // the other type.
            holder.adview_linear.visibility = View.GONE
            holder.click_view.visibility = View.VISIBLE
            holder.app_name.text = items[position].appName
            holder.app_description.text = items[position].developerNote
            Glide.with(context).load(items[position].image).into(holder.image)
            holder.favourite.text = items[position].favCount.toString()
            holder.eye.text = items[position].viewCount.toString()
            // New listeners are set on every bind and replace those left from the holder's earlier
            // entry.
            holder.click_view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Utils.clickintertialAds(context)
                    // The !! makes the tap throw if the entry has no appInfoId or appUrl.
                    CallViewApi(items[position].appInfoId!!, holder.eye, items[position].appUrl!!)
                }
            })
            holder.click_favourite.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Utils.clickintertialAds(context)
                    // The request pairs the op code "F" with the app id. The reply carries counts
                    // in an entity list, of which only the first element is read.
                    RetrofitBuilderOtherApps.instance.retrofit.view_favourite("YOUR_API_KEY", FavouriteOPResponse("F", items[position].appInfoId)).enqueue(object : Callback<GetFavCountResponse?> {
                        override fun onResponse(call: Call<GetFavCountResponse?>, response: Response<GetFavCountResponse?>) {
                            if (response.isSuccessful) {
                                // Takes the count from the first entity. A null body or entity
                                // list, a null first entity, or an empty list throws here. The
                                // count is kept in the entry, and the holder shows it only while it
                                // still shows this app.
                                items[position].favCount = response.body()!!.entity!![0]!!.favCount ?: 0
                                if (holder.adapterPosition == position) holder.favourite.text = items[position].favCount.toString()
                            } else {
                                // An unsuccessful response leaves the stored count and the shown
                                // text unchanged.
                                Toast.makeText(context, "response not success", Toast.LENGTH_SHORT).show()
                            }
                        }

                        override fun onFailure(call: Call<GetFavCountResponse?>, t: Throwable) {
                            Toast.makeText(context, "check your internet connection", Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            })
        } else if (viewType == AD_TYPE_VIEW) {
            // The app card is hidden so only the ad container is visible for this row.
            holder.adview_linear.visibility = View.VISIBLE
            holder.click_view.visibility = View.GONE
            // The banner is requested again on every bind of an ad row.
            Utils.loadBannerAd(holder.adview, context)
        }
    }


    // Registers a view of the app, updates the view count and opens the app's store page
    private fun CallViewApi(appInfoId: Int, eye: TextView, appUrl:String) {
        // The op code "V" asks the same endpoint to record a view instead of a favourite.
        RetrofitBuilderOtherApps.instance.retrofit.view_favourite("YOUR_API_KEY", FavouriteOPResponse("V", appInfoId)).enqueue(object : Callback<GetFavCountResponse?> {
            override fun onResponse(call: Call<GetFavCountResponse?>, response: Response<GetFavCountResponse?>) {
                if (response.isSuccessful) {
                    // Reading the first entity throws when the body, the list or its first element
                    // is null, or when the list is empty.
                    eye.text = response.body()!!.entity!![0]!!.viewCount.toString()
                    // appUrl is used as the package id in a market: URI, which the store app
                    // handles. The page opens only after the server has answered successfully.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appUrl)))
                } else {
                    Toast.makeText(context, "response not success", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<GetFavCountResponse?>, t: Throwable) {
                Toast.makeText(context, "check your internet connection", Toast.LENGTH_SHORT).show()
                // The failure is logged under the tag api_fail in addition to the toast.
                Log.d("api_fail", t.toString())
            }
        })
    }


    /**
     * As a nested class rather than an inner one, the holder keeps no reference to the adapter and
     * only caches its views.
     */
    class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val app_name: TextView
        val app_description: TextView
        val image: ImageView
        val favourite: TextView
        val eye: TextView
        val click_favourite: LinearLayout
        val click_view: CardView
        val adview: AdView
        val adview_linear: LinearLayout

        init {
            // The as casts throw when an id is missing from the layout, so a wrong layout fails
            // here rather than during binding.
            app_name = itemView.findViewById<View>(R.id.tvApplicationName) as TextView
            app_description = itemView.findViewById<View>(R.id.tvApplicationDescription) as TextView
            image = itemView.findViewById<View>(R.id.ivAppIcon) as ImageView
            favourite = itemView.findViewById<View>(R.id.txt_favourite_op) as TextView
            eye = itemView.findViewById<View>(R.id.txt_eye_op) as TextView
            click_favourite = itemView.findViewById<View>(R.id.ll_favourite) as LinearLayout
            click_view = itemView.findViewById<View>(R.id.llMobileApp) as CardView
            // itemview and itemView name the same root view.
            adview = itemview.findViewById<View>(R.id.adView_other_apps) as AdView
            adview_linear = itemview.findViewById<View>(R.id.adview_linear) as LinearLayout
        }
    }

    override fun getItemId(position: Int): Long {
        // This returns RecyclerView's default id, which is NO_ID unless stable ids are provided.
        return super.getItemId(position)
    }

    // An entry without an app name is a placeholder for a banner ad
    override fun getItemViewType(position: Int): Int {
        // Only a null name counts, so an entry whose name is an empty string still binds as an app
        // row.
        if (items[position].appName == null) {
            return AD_TYPE_VIEW
        }
        return ITEM_TYPE_VIEW
    }

}
