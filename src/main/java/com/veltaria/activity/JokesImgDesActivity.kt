/*
 * Shows the jokes passed in the intent as swipeable pages, starting at the chosen position, and
 * reports each newly selected joke as viewed. The page-change listener calls sendViewOrFavourite
 * with the page's position. Its asynchronous callback writes the returned view count into that
 * page's eye-count text.
 */
package com.veltaria.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.example.ibc.retrofit.RetrofitBuilderOtherApps
import com.veltaria.R
import com.veltaria.adapter.ZoomJokesAdapter
import com.veltaria.model.jokes.JokesItem
import com.veltaria.model.jokes.JokesVFResponse
import com.veltaria.model.jokes.JokesVFSend
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class JokesImgDesActivity : AppCompatActivity() {

    lateinit var viewPager: ViewPager
    lateinit var adapter: ZoomJokesAdapter
    /**
     * Replaced by the serialized list from the intent, which the pager adapter then shows.
     */
    var list: ArrayList<JokesItem> = ArrayList()
    /**
     * Stays -1 when the intent carries no position.
     */
    var selectedPosition = -1
    var viewCount = 0

    override
    fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jokes_img_des)
        supportActionBar!!.hide()

        viewPager = findViewById<View>(R.id.viewpagerImgDesc) as ViewPager

        if (intent != null) {
            list = intent.getSerializableExtra("list") as ArrayList<JokesItem>
            selectedPosition = intent.getIntExtra("position", -1)
            viewCount = intent.getIntExtra("view", 0)
            Log.d("list_JokesImg", list.size.toString())
        }

        adapter = ZoomJokesAdapter(this@JokesImgDesActivity, list)
        viewPager.adapter = adapter
        // Runs before the listener is added, so the first page shown sends no view report; only
        // later page changes do.
        viewPager.setCurrentItem(selectedPosition, true)
        findViewById<ImageView>(R.id.iv_back_des).setOnClickListener { finish() }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Items whose name is null get no view report.
                if (list.get(position).name != null) {
                    // The count text is found inside the page view tagged with this position, so
                    // it depends on each page view carrying its index as a tag.
                    sendViewOrFavourite("V", position, viewPager.findViewWithTag<View>(position).findViewById<View>(R.id.iv_jokes_eye_count) as TextView)
                }
            }

        })
    }

    /**
     * type is sent with the item's ID. Only "V" changes the given TextView; any other type just
     * sends the request.
     */
    private fun sendViewOrFavourite(type: String, position: Int, tvEyeCount: TextView) {

        RetrofitBuilderOtherApps.instance.retrofit.jokesVF(
                JokesVFSend(type,
                        list.get(position).ID))
                .enqueue(object : Callback<JokesVFResponse> {
                    override fun onFailure(call: Call<JokesVFResponse>, t: Throwable) {

                        Toast.makeText(this@JokesImgDesActivity, "check your internet connection", Toast.LENGTH_SHORT).show()

                    }

                    override fun onResponse(call: Call<JokesVFResponse>, response: Response<JokesVFResponse>) {

                        if (response.isSuccessful) {

                            if (type == "V") {
                                // The count is read from the first entry of the response entity.
                                tvEyeCount.text = response.body()!!.entity.get(0).viewCount.toString()
                            }

                        } else {
                            Toast.makeText(this@JokesImgDesActivity, "response not success", Toast.LENGTH_SHORT).show()
                        }
                    }

                })
    }


}
