/*
 * Pages through JokesItem entries in a ViewPager, with one image page per item, and lets the user
 * mark a joke as a favourite. instantiateItem inflates a page and fills it in one of two ways: an
 * item with a null name becomes a banner ad, and any other item shows its image, name, favourite
 * count and view count. The page view is added to the pager and returned as the page key, which
 * isViewFromObject matches by identity. Tapping the heart swaps it for the filled heart and calls
 * sendFavourite. That call sends the favourite request through Retrofit and writes the count
 * returned by the server into the tapped page's counter.
 */
package com.veltaria.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.example.ibc.retrofit.RetrofitBuilderOtherApps
import com.google.android.gms.ads.AdView
import com.veltaria.R
import com.veltaria.model.jokes.JokesItem
import com.veltaria.model.jokes.JokesVFResponse
import com.veltaria.model.jokes.JokesVFSend
import com.veltaria.utils.Utils
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ZoomJokesAdapter(private val context: Context, private val list: ArrayList<JokesItem>) :
        PagerAdapter() {
    private var layoutInflater: LayoutInflater? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The inflater is looked up again for every page; the field holds the most recent one.
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater!!.inflate(R.layout.layout_zoom_jokes, null)
        // The page position is kept on the view as its tag.
        view.tag = position
        val ivJokesDes = view.findViewById<ImageView>(R.id.iv_jokes_des)

        var ivJokesLove = view.findViewById<ImageView>(R.id.iv_jokes_love)
        var ivJokesLoved = view.findViewById<ImageView>(R.id.iv_jokes_loved)
        var txtImgName = view.findViewById<TextView>(R.id.txt_img_name)
        var tvLoveCount = view.findViewById<TextView>(R.id.iv_jokes_love_count)
        var tvEyeCount = view.findViewById<TextView>(R.id.iv_jokes_eye_count)
        var llBottom = view.findViewById<LinearLayout>(R.id.ll_bottom)
        var adView = view.findViewById<AdView>(R.id.adView)

        val imagePath = list[position].image

        // Items without a name are shown as banner ads
        if (list[position].name == null) {
            adView.visibility = View.VISIBLE
            Utils.loadBannerAd(adView, context)
            llBottom.visibility = View.GONE
            ivJokesDes.visibility = View.GONE
        } else {
            // The URL is the fixed base address followed by the image path with every ".."
            // removed, so "../img/a.png" becomes "/img/a.png".
            val imageUrl = "https://api.app-backend.example" + imagePath!!.replace("..", "")
            Picasso.get().load(imageUrl).into(ivJokesDes)
            txtImgName.text = list[position].name
            tvLoveCount.text = list[position].favCount.toString()
            tvEyeCount.text = list[position].viewCount.toString()
        }

        ivJokesLove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The heart changes at once, before any reply arrives; the count changes only when
                // the server answers.
                ivJokesLove.visibility = View.GONE
                ivJokesLoved.visibility = View.VISIBLE
                sendFavourite(list[position].iD, tvLoveCount)
            }
        })


        (container as ViewPager).addView(view, 0)

        return view
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // A page matches only the exact view instance that instantiateItem returned.
        return view === obj
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // For a banner item the name is null, and toString on a null String? gives the text
        // "null".
        return list[position].name.toString()
    }

    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {}

    private fun sendFavourite(jokeId: Int, tvLoveCount: TextView) {
        // The request carries the kind "F" and the joke's id.
        val vfResponseCall = RetrofitBuilderOtherApps.instance.retrofit.jokesVF(JokesVFSend("F", jokeId))
        vfResponseCall.enqueue(object : Callback<JokesVFResponse?> {
            override fun onResponse(call: Call<JokesVFResponse?>, response: Response<JokesVFResponse?>) {
                if (response.isSuccessful) {

                    // The new count comes from the first entity in the response body and is
                    // written to the counter of the page that was tapped.
                    tvLoveCount.text = response.body()!!.entity.get(0).favCount.toString()

                } else {
                    // On a non-success HTTP status only a toast is shown, and the heart stays
                    // filled.
                    Toast.makeText(context, "response not success", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<JokesVFResponse?>, t: Throwable) {
                // Network or conversion failures end here, again leaving the filled heart in
                // place.
                Toast.makeText(context, "check your internet connection", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
